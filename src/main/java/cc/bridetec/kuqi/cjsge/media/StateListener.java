/*
 * Listener with two callbacks without arguments, one for open and one for close.
 */
package cc.bridetec.kuqi.cjsge.media;

public interface StateListener {
	public void onOpen();
	public void onClose();
}
