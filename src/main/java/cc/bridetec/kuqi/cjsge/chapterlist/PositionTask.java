/*
 * Runnable that, when run, passes the position captured at construction to the shared
 * MainPlayController panel's updatePosition.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.DownloadListener;

public class PositionTask implements Runnable {
	private final long position;

	final DownloadListener owner;
	public PositionTask(final DownloadListener forwarder, long position) {
		this.owner = forwarder;
		this.position = position;
	}

	@Override
	public void run() {
		MainPlayController.panel.updatePosition(position);
	}
}
