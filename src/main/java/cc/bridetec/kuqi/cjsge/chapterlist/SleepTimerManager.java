/*
 * Runs the sleep timer as a lazily created singleton. startSleep starts two clocks: a daemon Timer
 * task that lowers AppSettings.SLEEP_TIME_COUNT every minute and broadcasts it, and a delayed
 * handler message that exits the app when the full time is up. cancelSleep stops both and zeroes
 * the count; restartSleep replaces the exit message, and cancelSleepMessage fires it at once.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.util.Timer;

import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public final class SleepTimerManager {

	private Handler handler = new SleepTimerHandler(this);
	private static Timer timer = new Timer(true);

	static FragmentActivity activity;
	private static SleepTimerTask sleepTask;
	private static SleepTimerManager instance;

	private SleepTimerManager() {
		super();
	}

	/**
	 * The activity is stored only on first creation; later calls with another activity still
	 * broadcast and exit through the first one.
	 */
	public static SleepTimerManager getInstance(FragmentActivity activity) {
		if (instance == null) {
			instance = new SleepTimerManager();
			SleepTimerManager.activity = activity;
		}
		return instance;
	}

	/**
	 * 发送定时睡眠广播
	 */
	final void sendSleepBroadcast() {
		Intent intent = new Intent();
		intent.setAction("cn.zenrevik.sleep_set");
		SleepTimerManager.activity.sendBroadcast(intent);
	}

	/**
	 * 取消睡眠计时器的二次封装
	 */
	public void cancelSleep() {
		if (sleepTask != null) {
			sleepTask.cancel();
		}
		AppSettings.SLEEP_TIME_COUNT = 0;
		sendSleepBroadcast();
		handler.removeMessages(134217881);
	}

	/**
	 * 启动睡眠计时器的二次封装
	 * 
	 * @param minute 定时分钟数
	 */
	public void startSleep(int minute) {
		if (sleepTask != null) {
			sleepTask.cancel();
		}
		sleepTask = new SleepTimerTask(this);
		// With this at -1, SleepTimerHandler exits only if SLEEP_TIME_MODE is not -1.
		AppSettings.SLEEP_SETS_MODE = -1;
		// The first tick comes one minute after start; for example, startSleep(30) sets the count
		// to 30, and it nears 0 as the exit message fires.
		timer.schedule(sleepTask, 1000 * 60, 1000 * 60);
		AppSettings.SLEEP_TIME_COUNT = minute;
		Logger.log("sleep", "sendSleepMode:" + AppSettings.SLEEP_TIME_COUNT);
		ToastUtil.show(Constants.TIP_CANCEL_SLEEP_BEFORE + minute
				+ Constants.TIP_CANCEL_SLEEP_END);
		sendSleepBroadcast();
		Message msg = handler.obtainMessage(134217881);
		handler.sendMessageDelayed(msg, minute * 1000L * 60L);
	}

	/**
	 * 清除延时的定时睡眠消息并立即发送
	 */
	public void cancelSleepMessage() {
		handler.removeMessages(134217881);
		sendSleepMessage();
	}

	/**
	 * 重启更改计时器的二次封装，更改重启时间
	 * 
	 * @param minute 定时分钟数
	 */
	public void restartSleep(int minute) {
		handler.removeMessages(134217881);
		startSleep(minute);
	}

	/**
	 * 公开发送定时睡眠消息方法
	 */
	public void sendSleepMessage() {
		Message msg = handler.obtainMessage(134217881);
		handler.sendMessage(msg);

	}

}
