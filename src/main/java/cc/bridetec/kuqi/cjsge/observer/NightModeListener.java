package cc.bridetec.kuqi.cjsge.observer;

/**
 * Told when night mode goes on or off.
 */
public interface NightModeListener {
    void setNightMode(boolean isNight);
}
