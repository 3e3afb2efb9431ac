/*
 * A callback that reports one boolean status value, on or off.
 */
package cc.bridetec.kuqi.cjsge.network;

public interface StatusCallback {
	void onStatus(boolean status);
}
