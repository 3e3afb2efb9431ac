/*
 * Runnable that, when run, passes MainPlayController's stored duration and the duration captured
 * at construction to the shared panel's updateDuration.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.DownloadListener;

public class DurationTask implements Runnable {
	private final long duration;

	final DownloadListener owner;
	public DurationTask(DownloadListener forwarder, long duration) {
		this.owner = forwarder;
		this.duration = duration;
	}

	@Override
	public void run() {
		MainPlayController.panel.updateDuration(MainPlayController.mDuration, duration);
	}
}
