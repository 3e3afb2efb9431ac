/*
 * Runnable that, when run, passes the position captured at construction to the shared
 * MainPlayController panel's updatePosition.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

public class PositionTask implements Runnable {
	private final long position;

	final PlayEventListener owner;
	public PositionTask(final PlayEventListener forwarder, long position) {
		this.owner = forwarder;
		this.position = position;
	}

	@Override
	public void run() {
		MainPlayController.panel.updatePosition(position);
	}
}
