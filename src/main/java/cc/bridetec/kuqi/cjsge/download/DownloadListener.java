/*
 * Callbacks a DownloadController fires to report a task's start, stop, progress value and failure.
 */
package cc.bridetec.kuqi.cjsge.download;

import cc.bridetec.kuqi.cjsge.model.DownloadTask;

public interface DownloadListener {

	public abstract void onProgress(DownloadTask task, int progress);

	public abstract void onStart(int tid, int rid);

	public abstract void onStop(int tid, int rid);

	public abstract void onFail(DownloadTask task);

}
