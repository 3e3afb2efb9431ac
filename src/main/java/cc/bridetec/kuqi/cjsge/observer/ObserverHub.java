/*
 * One shared hub keeps a duplicate-free list of night-mode listeners and calls them in the order
 * they were added.
 */
package cc.bridetec.kuqi.cjsge.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes night-mode changes on to every listener added.
 */
public class ObserverHub {
    private static final ObserverHub instance = new ObserverHub();
    private final List<NightModeListener> listeners = new ArrayList<NightModeListener>();

    public static ObserverHub getInstance() {
        return instance;
    }

    public void addListener(NightModeListener listener) {
        // A listener added twice, by equals, is kept once and told once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyNightMode(boolean isNight) {
        // Iterating a copy lets a listener add listeners while being notified without disturbing
        // this loop.
        for (NightModeListener listener : new ArrayList<NightModeListener>(listeners)) {
            listener.setNightMode(isNight);
        }
    }
}
