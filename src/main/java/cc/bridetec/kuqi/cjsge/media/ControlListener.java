/*
 * Callback pair for prepare and release; neither method takes arguments.
 */
package cc.bridetec.kuqi.cjsge.media;

public interface ControlListener {
	public void onPrepare();
	public void onRelease();
}
