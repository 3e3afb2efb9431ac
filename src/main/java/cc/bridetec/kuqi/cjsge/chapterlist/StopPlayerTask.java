/*
 * Runnable that calls stop on MainPlayController.panel each time it runs.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

public class StopPlayerTask implements Runnable {

	@Override
	public void run() {
		MainPlayController.panel.stop();
	}

}
