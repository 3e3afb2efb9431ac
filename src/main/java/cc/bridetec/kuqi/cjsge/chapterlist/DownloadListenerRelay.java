/*
 * Forwards each download callback (start, fail, progress and stop) unchanged to
 * DownloadServiceManager.taskListener. The static field is read afresh on every call, so setting,
 * replacing or clearing that listener takes effect from the next callback.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.download.DownloadListener;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

/**
 * 将下载回调转发给 DownloadServiceManager.taskListener
 */
class DownloadListenerRelay implements DownloadListener {

    /**
     * 转发开始回调
     */
    @Override
    public void onStart(int tid, int rid) {
        // With no task listener set, the event is dropped and nothing is kept, so a listener
        // attached later never hears about a start that already happened.
        if (DownloadServiceManager.taskListener != null) {
            DownloadServiceManager.taskListener.onStart(tid, rid);
        }
    }

    /**
     * 转发任务执行失败回调
     * @param failedTask 执行失败的任务
     */
    @Override
    public void onFail(DownloadTask failedTask) {
        if (DownloadServiceManager.taskListener != null) {
            DownloadServiceManager.taskListener.onFail(failedTask);
        }
    }

    /**
     * 转发任务执行进度改变回调
     * @param downloadTask 任务实例
     * @param downloadProgress 任务目前进度
     */
    @Override
    public void onProgress(DownloadTask downloadTask, int downloadProgress) {
        if (DownloadServiceManager.taskListener != null) {
            DownloadServiceManager.taskListener.onProgress(downloadTask, downloadProgress);
        }
    }

    /**
     * 转发下载服务停止回调
     */
    @Override
    public void onStop(int tid, int rid) {
        if (DownloadServiceManager.taskListener != null) {
            DownloadServiceManager.taskListener.onStop(tid, rid);
        }
    }
}
