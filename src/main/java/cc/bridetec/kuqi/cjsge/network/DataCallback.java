/*
 * A callback that gets download tasks one by one, then a boolean.
 */
package cc.bridetec.kuqi.cjsge.network;

import cc.bridetec.kuqi.cjsge.model.DownloadTask;

public interface DataCallback {
	void onItem(DownloadTask task);

	void onDone(boolean flag);
}
