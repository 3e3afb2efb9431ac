/*
 * A callback that reports completion with one boolean flag.
 */
package cc.bridetec.kuqi.cjsge.network;

public interface CompletionCallback {
	void onComplete(boolean flag);
}
