/*
 * Runnable that, when run, passes MainPlayController's stored duration and the duration captured
 * at construction to the shared panel's updateDuration.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

public class DurationTask implements Runnable {
	private final long duration;

	final PlayEventListener owner;
	public DurationTask(PlayEventListener forwarder, long duration) {
		this.owner = forwarder;
		this.duration = duration;
	}

	@Override
	public void run() {
		MainPlayController.panel.updateDuration(MainPlayController.mDuration, duration);
	}
}
