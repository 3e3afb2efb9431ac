/*
 * Runnable that, when run, sends MainPlayController's total-buffer value and the amount captured
 * at construction to the shared panel's updateBuffer.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

public class TotalBufferTask implements Runnable {
	private final long amount;

	final PlayEventListener owner;
	public TotalBufferTask(PlayEventListener forwarder, long amount) {
		this.owner = forwarder;
		this.amount = amount;
	}

	@Override
	public void run() {
		MainPlayController.panel.updateBuffer(MainPlayController.mTotalBuffer, amount);
	}
}
