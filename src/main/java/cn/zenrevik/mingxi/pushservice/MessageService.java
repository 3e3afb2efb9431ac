/*
 * Runs a background service that posts notifications about book updates. onCreate starts a
 * PushScheduler thread, and that thread calls pushUpdate. pushUpdate either finds an updated
 * subscribed book at once and notifies, or starts an asynchronous server load. That load's
 * callback reaches MessageHandler, which calls showNotification. Notification ids come from a
 * static counter shared by all instances, and each new notification cancels the one before it.
 */
package cn.zenrevik.mingxi.pushservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.analytics.Analytics;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NotificationHelper;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageService extends Service {
	private PushScheduler scheduler = null;
	private Intent openIntent = null;
	private PendingIntent pendingIntent = null;
	/**
	 * After each post the counter is incremented, so once something has been posted, notifyId - 1
	 * is the id of the latest notification; cancelNotification relies on this.
	 */
	private static int notifyId = 1000;
	/**
	 * Assigned only inside showNotification, so cancelNotification does nothing until a
	 * notification has been posted.
	 */
	private static NotificationManager notificationManager;
	private final long shortDelay = 5000;
	private final int startHour = 18;
	private final long maxDailyCount = 288;// 288 × 300秒 = 一天
	private final long retryIntervalMs = 1000 * 60 * 5;// 5分钟计数一次
	/**
	 * MessageHandler is created with the looper of the thread that builds the service, so messages
	 * sent from SubscribeCallback are handled there and not on the scheduler thread.
	 */
	private Handler handler = new MessageHandler(this);
	SubscribeManager subscribeManager = new SubscribeManager();

	@Override
	public final void onCreate() {
		super.onCreate();
		Logger.log("BootReciever", "create()");
		scheduler = new PushScheduler(this);
		scheduler.start();
	}

	@Override
	public final IBinder onBind(Intent arg0) {
		return null;
	}

	public static void cancelNotification() {
		if (notificationManager != null) {
			try {
				notificationManager.cancel(notifyId - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void showNotification(boolean t, BookModel b, String content) {
		try {
			long[] vibrate = new long[] { 0, 100, 200, 500 };
			openIntent = new Intent(MessageService.this,
					InitiateFragmentActivity.class);
			// When t is true, the click opens the book detail with the Book as a serializable
			// extra; otherwise the activity opens with no extras.
			if (t) {
				openIntent.putExtra(Constants.PUSH_MESSAGE, Constants.OPEN_DETAIL);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Constants.PUSH_BOOK, b);
				openIntent.putExtras(bundle);
			}

			// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0, so only
			// the newest notification delivers its extras.
			pendingIntent = PendingIntent.getActivity(MessageService.this, 0,
					openIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					MessageService.this)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle("示例应用")
					.setVibrate(vibrate)
					.setContentText(content);
			builder.setAutoCancel(true);
			builder.setTicker(content);
			// The launcher bitmap is decoded once as a check and is passed on only when that
			// decode does not return null.
			if (NotificationHelper.loadBitmap(getResources(),
					R.drawable.ic_launcher) != null) {
				builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher));
			}

			builder.setContentIntent(pendingIntent);
			MessageService.notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			MessageService.notificationManager.notify(notifyId,builder.getNotification());
			// Removes the previous notification, e.g. posting 1001 cancels 1000, so at most one
			// push stays visible before the counter moves on.
			notificationManager.cancel(notifyId - 1);
			notifyId++;
			Analytics.logEvent("push", todayDate(), 0, "push");
			AnalyticsLogger.logEventWithValue("PushNotification", "发送推送成功");
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsLogger.logEventWithValue("PushNotification", "推送失败");
		}
	}

	final int currentHour() {
		Time t = new Time();
		t.setToNow();
		return t.hour;
	}

	/**
	 * Does nothing while push is disabled. loadUpdate performs a blocking HTTP request on the
	 * calling thread, here the scheduler thread. When loadUpdate returns null, requestUpdate is
	 * the fallback, and its result arrives later through the handler.
	 */
	final void pushUpdate() {
		if (PrefUtil.getBoolean(Constants.RUNNING_PUSH, true)) {
			BookModel b = subscribeManager.loadUpdate();
			if (b != null) {
				showNotification(true, b, "【" + b.name + "】" + "更新啦！");
			} else {
				subscribeManager.requestUpdate(handler);
			}
		}
	}

	private String todayDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
	
	@Override
	public final void onDestroy() {
		Logger.log("BootReciever", "destroy");
		// Ends this instance's scheduler, since the fresh start below runs its own.
		scheduler.interrupt();
		// Asks the system to start the service again while it is being destroyed, so a stop is
		// followed by a fresh start.
		Intent mintent = new Intent(this, MessageService.class);
		this.startService(mintent);
		super.onDestroy();
	}
}
