/*
 * Hosts the download controller. onCreate registers a receiver for five control actions and routes
 * controller events through a proxy to whatever listener a bound client sets. onDestroy
 * unregisters the receiver, releases the controller and then kills the whole process.
 */
package cc.bridetec.kuqi.cjsge.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

public class DownloadService extends Service {
	
	DownloadController controller;	
	DownloadListener listener;
	
	/**
	 * Static flag, true between onCreate and onDestroy.
	 */
	public static boolean is_service_on = false;

	@Override
	public final IBinder onBind(Intent intent) {
		return null == null ? new DownloadBinder(this) : null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		is_service_on = true;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("kw.mingxi.download.start");
		filter.addAction("kw.mingxi.download.stop");
		filter.addAction("kw.mingxi.download.start.all");
		filter.addAction("kw.mingxi.download.stop.all");
		filter.addAction("kw.mingxi.download.exit");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the receiver is registered as not exported, so other apps'
			// broadcasts do not reach it.
			registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(controlReceiver, filter);
		}
		
		controller = new DownloadController(getApplicationContext());
		
		controller.setListener(proxyListener);
	}

	/**
	 * Field initializers run at construction, so both objects exist before onCreate uses them.
	 */
	private DownloadListener proxyListener = new ServiceCallbackProxy(this);

	private BroadcastReceiver controlReceiver = new ControlReceiver(this);

	@Override
	public final void onDestroy() {
		super.onDestroy();

		is_service_on = false;
		unregisterReceiver(controlReceiver);
		if (null != controller)
			controller.release();
		
		Process.killProcess(Process.myPid());// 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
	}
}
