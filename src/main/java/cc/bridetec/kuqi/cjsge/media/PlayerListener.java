/*
 * Listener with two callbacks without arguments, one for start and one for stop.
 */
package cc.bridetec.kuqi.cjsge.media;

public interface PlayerListener {
	public void onStart();
	public void onStop();
}
