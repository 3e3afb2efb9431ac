/*
 * Keeps one static link to the download service for the whole app. getInstance records the calling
 * activity, builds a fresh DownloadServiceConnection, and starts and binds the service. The
 * binder, the listeners and the started flag are static fields, so every instance and the other
 * classes in the package see the same state. updateProgress forwards to the finish callback when
 * one is set. exitDownload clears the binder's listeners, unbinds and sends an exit broadcast,
 * using the activity and connection that the last getInstance stored.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.FragmentActivity;

import cc.bridetec.kuqi.cjsge.download.DownloadBinder;
import cc.bridetec.kuqi.cjsge.download.DownloadListener;
import cc.bridetec.kuqi.cjsge.download.DownloadService;
import cc.bridetec.kuqi.cjsge.download.FinishCallback;

public final class DownloadServiceManager {
	private static DownloadServiceManager instance;
	private static FragmentActivity activity;
	private static ServiceConnection serviceConnection;
	/**
	 * Stays null until something assigns it, so exitDownload checks it before calling
	 * clearListener.
	 */
	static DownloadBinder downloadManager = null;
	static boolean started = false;
	private static FinishCallback stateListener;
	static DownloadListener taskListener;
	/**
	 * A single relay instance, created when the class loads and shared by all callers.
	 */
	static DownloadListener defaultListener = new DownloadListenerRelay();

	private DownloadServiceManager() {}

	/**
	 * The first caller's activity is kept and used for later calls, until a new activity calls
	 * once the old one is gone: it is then kept instead, and the service started and bound again.
	 */
	public static DownloadServiceManager getInstance(FragmentActivity charactor) {
		// The check compares references, so any activity object other than the stored one replaces
		// the instance and the connection.
		if(instance == null || activity != charactor) {
			instance = new DownloadServiceManager();
			activity = charactor;
			serviceConnection = new DownloadServiceConnection();
			startDownloadService();
		}
		return instance;
	}

	protected static void startDownloadService() {
		// Does nothing while started is true. Otherwise it both starts and binds the service, so
		// the service keeps running after the binding is released.
		if(!started) {
			activity.startService(new Intent(activity, DownloadService.class));
			activity.bindService(new Intent(activity, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public static void updateProgress() {
		if(stateListener != null) {
			stateListener.onFinished();
		}
	}

	public void setTaskListener(DownloadListener downloadListener) {
		taskListener = downloadListener;
	}

	public void setStateListener(FinishCallback finishCallback) {
		stateListener = finishCallback;
	}

	public void clearTaskListener() {
		taskListener = null;
	}

	public void exitDownload() {
		started = false;
		if(downloadManager != null) {
			downloadManager.clearListener();
		}
		// Unbinding is only attempted when bindService reports success, because unbindService
		// throws IllegalArgumentException for a connection that is not bound.
		if(activity.bindService(new Intent(activity, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
			activity.unbindService(serviceConnection);
		}
		Intent intent = new Intent("kw.mingxi.download.exit");
		activity.sendBroadcast(intent);
	}
}
