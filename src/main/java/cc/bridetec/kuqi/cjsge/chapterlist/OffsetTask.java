/*
 * Runnable that, when run, passes the offset captured at construction to the shared
 * MainPlayController panel's updateOffset.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

public class OffsetTask implements Runnable {
	private final long offset;

	final PlayEventListener owner;
	public OffsetTask(final PlayEventListener forwarder, long offset) {
		this.owner = forwarder;
		this.offset = offset;
	}

	@Override
	public void run() {
		MainPlayController.panel.updateOffset(offset);
	}
}
