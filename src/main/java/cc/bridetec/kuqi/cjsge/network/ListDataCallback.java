/*
 * A callback that gets a raw, untyped List of data.
 */
package cc.bridetec.kuqi.cjsge.network;

import java.util.List;

public interface ListDataCallback {
	void onData(List data);
}
