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
    public void onProgress(int done, int total) {
        // Because the static field is read on every call, a listener set after the connection was
        // made still gets events.
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onProgress(done, total);
        }
    }

    @Override
    public void onTaskDone(DownloadTask task) {
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onTaskDone(task);
        }
    }

    @Override
    public void onTaskError(DownloadTask task, int error) {
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onTaskError(task, error);
        }
    }

    @Override
    public void onTaskSpeed(int speed, int percent) {
        if (DownloadServiceManager.listener != null) {
            DownloadServiceManager.listener.onTaskSpeed(speed, percent);
        }
    }
}
