/*
 * A callback that gets a boolean on or off value.
 */
package cc.bridetec.kuqi.cjsge.network;

public interface ToggleCallback {
	void onToggle(boolean on);
}
