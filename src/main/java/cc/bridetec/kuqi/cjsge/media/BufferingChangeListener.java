/*
 * Callback that receives one flag each time buffering starts or stops.
 */
package cc.bridetec.kuqi.cjsge.media;

public interface BufferingChangeListener {
	public void onBufferingChanged(boolean buffering);
}
