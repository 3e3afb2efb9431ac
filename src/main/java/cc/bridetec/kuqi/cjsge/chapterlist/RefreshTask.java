/*
 * Runnable that calls MainPlayController.createPanel each time it runs.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

public class RefreshTask implements Runnable {

	@Override
	public void run() {
		MainPlayController.createPanel();
	}

}
