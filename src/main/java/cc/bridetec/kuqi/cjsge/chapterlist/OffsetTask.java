/*
 * Runnable that, when run, passes the offset captured at construction to the shared
 * MainPlayController panel's updateOffset.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

class OffsetTask implements Runnable {
	private final long offset;

	final PlayEventForwarder owner;
	OffsetTask(final PlayEventForwarder forwarder, long offset) {
		this.owner = forwarder;
		this.offset = offset;
	}

	@Override
	public void run() {
		MainPlayController.panel.updateOffset(offset);
	}
}
