/*
 * A callback that gets a raw, untyped List as its result.
 */
package cc.bridetec.kuqi.cjsge.network;

import java.util.List;

public interface ListResultCallback {
	void onResult(List result);
}
