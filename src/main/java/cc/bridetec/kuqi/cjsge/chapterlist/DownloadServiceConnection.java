/*
 * Keeps DownloadServiceManager's static started flag and downloadManager binder in step with the
 * download service connection, and gives the service the default listener as soon as it connects.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cc.bridetec.kuqi.cjsge.download.DownloadBinder;

/**
 * 下载服务管理当前Activity与下载服务的连接
 */
class DownloadServiceConnection implements ServiceConnection {

    /**
     * 下载服务连接成功回调
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DownloadServiceManager.started = true;
        // The cast requires the service to hand back a DownloadBinder.
        DownloadServiceManager.downloadManager = (DownloadBinder) iBinder;
        // 向下载服务注册默认回调
        DownloadServiceManager.downloadManager.setListener(DownloadServiceManager.defaultListener);
    }

    /**
     * 下载服务断开连接回调
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Android calls this only when the service's process is lost, not after unbindService, so
        // a normal unbind leaves both fields set.
        DownloadServiceManager.downloadManager = null;
        DownloadServiceManager.started = false;
    }
}
