/*
 * Runnable that, when run, passes the offset captured at construction to the shared
 * MainPlayController panel's updateOffset.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.DownloadListener;

public class OffsetTask implements Runnable {
	private final long offset;

	final DownloadListener owner;
	public OffsetTask(final DownloadListener forwarder, long offset) {
		this.owner = forwarder;
		this.offset = offset;
	}

	@Override
	public void run() {
		MainPlayController.panel.updateOffset(offset);
	}
}
