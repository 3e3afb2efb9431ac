/*
 * Forwards every download event from the binder to DownloadServiceManager.listener, read at call
 * time, and drops the event when no listener is set. Screens can therefore attach and detach
 * through setListener and clearListener without touching the binder.
 */
package cn.zenrevik.mingxi.controller;

import cc.bridetec.kuqi.cjsge.download.DownloadListener;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

class DownloadListenerProxy implements DownloadListener {
    DownloadListenerProxy() {
    }

    @Override
    public void onStart(int tid, int rid) {
        // Because the static field is read on every call, a listener set after the connection was
        // made still gets events.
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onStart(tid, rid);
        }
    }

    @Override
    public void onFail(DownloadTask task) {
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onFail(task);
        }
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onProgress(task, progress);
        }
    }

    @Override
    public void onStop(int tid, int rid) {
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onStop(tid, rid);
        }
    }
}
