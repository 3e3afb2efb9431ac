/*
 * Keeps one process-wide binding to DownloadService and passes its events on to a single listener
 * that can be replaced. All state is static. The first getInstance call stores the activity,
 * creates the connection, and starts and binds the service. Later calls return the same instance
 * whatever activity they pass. DownloadServiceConnection sets binder and bound on connect and
 * hands the binder proxy, which forwards events to listener.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.FragmentActivity;

import cc.bridetec.kuqi.cjsge.download.DownloadBinder;
import cc.bridetec.kuqi.cjsge.download.DownloadListener;
import cc.bridetec.kuqi.cjsge.download.DownloadService;
import cc.bridetec.kuqi.cjsge.download.FinishCallback;

public final class DownloadServiceManager {
    private static FragmentActivity activity;
    private static DownloadServiceManager instance;
    private static ServiceConnection connection;
    static DownloadListener listener;
    private static FinishCallback taskListener;
    /**
     * Set by the connection callbacks and cleared by exit; bindDownloadService skips binding while
     * it is true.
     */
    static boolean bound = false;
    static DownloadBinder binder = null;
    /**
     * Given to the binder once on connect, so swapping listener later needs no rebinding.
     */
    static DownloadListener proxy = new DownloadListenerProxy();

    private DownloadServiceManager() {
    }

    public static DownloadServiceManager getInstance(FragmentActivity context) {
        if (instance == null) {
            instance = new DownloadServiceManager();
            activity = context;
            connection = new DownloadServiceConnection();
            bindDownloadService();
        }
        return instance;
    }

    protected static void bindDownloadService() {
        if (!bound) {
            // The service is started as well as bound, so it keeps running after an unbind until
            // it is stopped.
            activity.startService(new Intent(activity, DownloadService.class));
            activity.bindService(new Intent(activity, DownloadService.class), connection, 1);
        }
    }

    public static void cancelTask() {
        if (taskListener != null) {
            taskListener.onFinished();
        }
    }

    public void setListener(DownloadListener downloadListener) {
        listener = downloadListener;
    }

    public void setTaskListener(FinishCallback downloadTaskListener) {
        taskListener = downloadTaskListener;
    }

    /**
     * bound is cleared first and the binder is stopped if connected. unbindService runs only when
     * the preceding bindService call returns true, and then the exit action is broadcast.
     */
    public void exit() {
        bound = false;
        if (binder != null) {
            binder.clearListener();
        }
        if (activity.bindService(
                new Intent(activity, DownloadService.class), connection, 1)) {
            activity.unbindService(connection);
        }
        Intent intent = new Intent("kw.mingxi.download.exit");
        activity.sendBroadcast(intent);
    }

    /**
     * After this, events reaching proxy are dropped until a new listener is set.
     */
    public void clearListener() {
        listener = null;
    }
}
