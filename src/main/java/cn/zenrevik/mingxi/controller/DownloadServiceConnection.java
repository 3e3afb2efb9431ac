/*
 * Receives the bind result for DownloadService and records it in DownloadServiceManager's static
 * fields.
 */
package cn.zenrevik.mingxi.controller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cc.bridetec.kuqi.cjsge.download.DownloadBinder;

class DownloadServiceConnection implements ServiceConnection {
    DownloadServiceConnection() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DownloadServiceManager.bound = true;
        // Attaching the proxy here means the binder has a listener as long as it is connected, and
        // screen listeners are swapped behind the proxy.
        DownloadServiceManager.binder = (DownloadBinder) service;
        DownloadServiceManager.binder.setListener(DownloadServiceManager.proxy);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On disconnect both fields are cleared, so exit skips binder.stop and bindDownloadService
        // binds again.
        DownloadServiceManager.binder = null;
        DownloadServiceManager.bound = false;
    }
}
