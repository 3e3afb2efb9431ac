package cc.bridetec.kuqi.cjsge.chapterlist;

/**
 * Wraps createPanel so it can be posted as a Runnable.
 */
class RefreshTask implements Runnable {

	@Override
	public void run() {
		MainPlayController.createPanel();
	}

}
