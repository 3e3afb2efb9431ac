/*
 * Declares a single callback, onFinished, taking no arguments and returning nothing.
 */
package cc.bridetec.kuqi.cjsge.download;

public interface FinishCallback {

	public abstract void onFinished();

}
