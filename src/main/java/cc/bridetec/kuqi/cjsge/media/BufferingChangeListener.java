package cc.bridetec.kuqi.cjsge.media;

/**
 * One callback, passed true or false as buffering changes.
 */
public interface BufferingListener2 {
	public void onBufferingChanged(boolean buffering);
}
