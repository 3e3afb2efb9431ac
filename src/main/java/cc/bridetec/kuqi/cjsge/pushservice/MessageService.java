/*
 * Background service that offers a notification about updated books about once a day. onCreate
 * starts a PushScheduler thread that calls checkAndPush after 18:00. checkAndPush asks bookFetcher
 * for a book with new content and notifies about it. If none is found, it falls back to
 * fetchUpdates, whose callback reaches showNotification through MessageHandler on this service's
 * handler. onDestroy starts the service again.
 */
package cc.bridetec.kuqi.cjsge.pushservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.analytics.Analytics;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NotificationHelper;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageService extends Service {

	/**
	 * Each notification is posted under this id, then the previous id is cancelled and the counter
	 * advances. The first posts 1000, cancels 999 and moves to 1001, so notificationId - 1 names
	 * the last notification posted.
	 */
	private static int notificationId = 1000;
	/**
	 * Set only in showNotification, so cancelNotification does nothing until a notification has
	 * been shown in this process.
	 */
	private static NotificationManager notificationManager;
	private PushScheduler scheduler = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	private final long checkIntervalMs = 1000 * 5;    // 时间检查间隔
	
		private Handler handler = new MessageHandler(this); // 处理消息
	private final int pushHour = 18; // 几点后检查
	/**
	 * 288 periods of 5 minutes make 24 hours, the same figures PushScheduler uses as literals.
	 */
	private final long maxDayCount = 288; // 一个天有多少次循环
	private final long retryIntervalMs = (1000 * 60 * 5); // 天数计数间隔
	BookFetcher bookFetcher = new BookFetcher(); // 书籍搜集器
	public static void cancelNotification(){
		if (notificationManager != null) { 
		try{
		notificationManager.cancel(notificationId - 1);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		}
	}
//  构建通知栏消息
	final void showNotification(boolean isOpen ,BookModel book, String message) {
		try {
			long[] vibrate = { 0, 100, 200, 500 };
			// The detail extras are added only when isOpen is true, so a generic notification
			// opens the activity without a book.
			intent = new Intent(this, InitiateFragmentActivity.class);
			if(isOpen){
			intent.putExtra(Constants.PUSH_MESSAGE, Constants.OPEN_DETAIL);
			Bundle bundle = new Bundle();
			bundle.putSerializable(Constants.PUSH_BOOK, book);
			intent.putExtras(bundle);
			}
			// FLAG_CANCEL_CURRENT with request code 0 cancels the earlier PendingIntent so the new
			// extras take effect.
			pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher_new).setContentTitle("悦读电台").setVibrate(vibrate)
					.setContentText(message);
			notificationCompat.setAutoCancel(true);
			notificationCompat.setTicker(message);
			Bitmap bitmap = NotificationHelper.loadBitmap(
					this.getResources(), R.drawable.ic_logo);
			// The large icon is set only when NotificationHelper.loadBitmap returns a bitmap.
			if(bitmap != null)
			notificationCompat.setLargeIcon(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.ic_logo));
			notificationCompat.setContentIntent(pendingIntent);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notificationCompat.getNotification());
			notificationManager.cancel(notificationId - 1);
			notificationId++;
			Analytics.logEvent("push", getTodayString(), 0, "push");
			AnalyticsLogger.logEventWithValue("PushNotification","发送推送成功");
		}
		catch(Exception e){
			// If notify throws, notificationId does not advance and the push is recorded as
			// failed.
			e.printStackTrace();
			AnalyticsLogger.logEventWithValue("PushNotification","推送失败");
		}
	}

//  获取当前时间以小时为单位
	final int currentHour() {
		// Hour from 0 to 23 in the device's current time zone.
		Time t = new Time(); 
		t.setToNow(); 
		return t.hour;
	}

	/**
	 * Called from the scheduler thread, so the blocking request in findUpdateCandidate runs off
	 * the main thread; it does nothing while RUNNING_PUSH is false.
	 */
	final void checkAndPush() {
		if (!PrefUtil.get(Constants.RUNNING_PUSH, true))
			return;  
		BookModel book = bookFetcher.findUpdateCandidate();
		if (book != null) {
			showNotification(true,book, "【" + book.name +"】" + "更新啦！");
		} else
			bookFetcher.fetchUpdates(handler);
	}
	
	private String getTodayString(){
		// Eight-digit year, month and day string used as the analytics label.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
	
	/**
	 * Binding is not supported; the service runs only through startService.
	 */
	@Override
	public final IBinder onBind(Intent intent){
		return null;
		
	}
	
	@Override
	public final void onCreate(){
		super.onCreate();
		Logger.info("BootReciever", "create()");
		scheduler = new PushScheduler(this);
		scheduler.start();
	}
	
	@Override
	public final void onDestroy(){
		Logger.info("BootReciever", "destroy");
		// Ends this instance's scheduler, since the fresh start below runs its own.
		scheduler.interrupt();
		Intent service = new Intent(this, MessageService.class);
		this.startService(service);
		super.onDestroy();
	}

}
