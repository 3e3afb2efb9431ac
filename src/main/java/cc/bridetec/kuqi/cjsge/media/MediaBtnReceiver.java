/*
 * Turns headset-hook and play/pause key presses into player commands by timing each press. A hold
 * of a second or more sends previous, and a tap of up to 250 ms plays or pauses. A second tap
 * within 500 ms of the last one sends next. Commands go out as kw.mingxi.* broadcasts, which
 * PlayService's ServiceActionReceiver carries out. When the AppSettings flags in togglePlayOrPause
 * are clear, it instead reopens the last played book through the play history and the player
 * screen. Press state lives in static fields, so every instance of the receiver shares it.
 */
package cc.bridetec.kuqi.cjsge.media;

import java.lang.reflect.Method;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.history.PlayHistoryRecorder;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.DownloadSource;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

/**
 * 
 * Class Name: MediaBtnReceiver.
 * 
 * Description: 用于响应android.intent.action.MEDIA_BUTTON广播
 */
public class MediaBtnReceiver extends BroadcastReceiver {

	private final String	logTag					= "MediaButtonReceiver";

	/**
	 * True from the first ACTION_DOWN of a press until its ACTION_UP, so repeated ACTION_DOWN
	 * events from a held key leave keyDownTime unchanged.
	 */
	private static boolean	isKeyDown				= false;
	/**
	 * The event time of the first ACTION_DOWN of the current press.
	 */
	private static long		keyDownTime				= 0;			// 按下时间

	/**
	 * Time of the last tap or plain press. A tap more than 500 ms after it starts a fresh count.
	 */
	private static long		clickTime				= 0;
	/**
	 * Number of consecutive quick taps. Holds, plain presses and gaps over 500 ms reset it to
	 * zero.
	 */
	private static int		clickCount				= 0;

	/**
	 * IllegalStateException from commit, which happens once the activity has saved its state, is
	 * swallowed, so such a press shows no player screen.
	 */
	private static void replaceFragment(int id, Fragment f) {

		try {

			FragmentTransaction ft = AppSettings.MainActivity.getSupportFragmentManager().beginTransaction();
			ft.replace(id, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * 处理按键事件
	 * 
	 * @param now 抬起按键的时间
	 * @param ctx 用于发送广播
	 */
	private void handleClickEvent(long now, Context ctx) {
		// Example: down at 10000 and up at 10180 gives 180, a tap. Up at 10600 gives 600, a plain
		// press. Up at 11200 gives 1200, a hold.
		long elapsed = now - keyDownTime;

		Logger.debug(logTag, "elpased" + elapsed);

		if (elapsed >= 1000) { // 按住超过一秒：上一首
			clickCount = 0;
			Logger.debug(logTag, "playpre");
			// 发广播
			sendActionBroadcast("kw.mingxi.prev",ctx);
		} else if (elapsed <= 250) { // 短按，500毫秒内的第二次短按算作双击
			// Example: taps released at 5000 and 5400 are 400 ms apart, so the count reaches 2 and
			// next is sent. A tap at 5600 after one at 5000 resets the count and toggles instead.
			if (now - clickTime > 500) {
				clickCount = 0;
			}

			clickCount++;
			clickTime = now;
			// The count stays at two or more until reset, so a third tap within 500 ms of the
			// second also sends next.
			if (clickCount >= 2) // 双击
			{
				Logger.debug(logTag, "playnext");
				// 发广播
				sendActionBroadcast("kw.mingxi.next",ctx);
			} else // 按一下
			{
				Logger.debug(logTag, "playorstop");
				togglePlayOrPause(ctx);
			}
		} else { // 单纯的一次长按
			clickCount = 0;
			clickTime = now;
			Logger.debug(logTag, "playorstop");
			togglePlayOrPause(ctx);
		}
	}

	private void togglePlayOrPause(Context ctx){
		// When either flag is set, the press becomes a pause broadcast, which
		// ServiceActionReceiver turns into togglePause. Otherwise playback starts from the last
		// played book.
		if(AppSettings.isFirstClickPlayBtn || AppSettings.IS_BUBBLE_FIRST){
			sendActionBroadcast("kw.mingxi.pause",ctx);
		}else{
			if (!ToastUtil.hasSdCard()) {
				ToastUtil.show(Constants.TIP_NO_SDCARD_PLAY);
				return;
			} else if (ToastUtil.getAvailableSpace() <= 10) {
				ToastUtil.show(Constants.TIP_NO_SPACE);
				return;
			}
			final BookRecord previousBook = DownloadDatabase.getInstance().getLastPlayed();
			if (previousBook == null) {
				ToastUtil.show(Constants.TIP_PLAYING_NONE);
				return;
			}

			if (AppSettings.MainActivity != null) {
				DownloadSource downloadSource = new DownloadSource();
				downloadSource.bookId = previousBook.id;
				downloadSource.name = "最近收听";

				// Hands the last played book, PlaybackState.mRid and a DownloadSource for that
				// book to PlayHistoryRecorder before the player screen is considered.
				PlayHistoryRecorder.record(previousBook, -1, PlaybackState.mRid, AppSettings.MainActivity, downloadSource);

				// The player fragment is pushed only while VIEW_PLAYING_SHOWED is false, so a
				// press does not stack a second player screen on top of one already showing.
				if (!AppSettings.VIEW_PLAYING_SHOWED){
					replaceFragment(R.id.main_container_fragment, new PlayerFragment(previousBook, true));
				}
			}
		}
	}

	/**
	 * 注册或注销Receiver
	 * 
	 * @param context 上下文
	 * @param isReg true 注册，false 注销
	 */
	public static void registerMediaButton(Context context, boolean isReg) {
		// Calls AudioManager's register and unregister methods through reflection and swallows any
		// Throwable, so a failed lookup or call does nothing.
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			ComponentName componentName = new ComponentName(context, MediaBtnReceiver.class);
			if (isReg) {
				Method method = AudioManager.class.getMethod("registerMediaButtonEventReceiver", new Class[] { ComponentName.class });
				method.invoke(audioManager, new Object[] { componentName });
			} else {
				Method method = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", new Class[] { ComponentName.class });
				method.invoke(audioManager, new Object[] { componentName });
			}
		} catch (Throwable e) {
			e.getMessage();
		}
	}

	private void sendActionBroadcast(String action , Context ctx){
		Intent intent = new Intent(action);
		ctx.sendBroadcast(intent);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (PrefUtil.getBoolean("sp_headphone_control", true)) {
			// Aborting an ordered broadcast keeps lower-priority receivers from acting on the same
			// key. With sp_headphone_control off, the broadcast is left untouched.
			abortBroadcast();
			AppSettings.SEND_HEADSET_MSG = true;
		
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		
			if (event == null){
				return;
			}
		
			Logger.debug(logTag, "Action ---->"); // 打印消息
		
			String intentAction = intent.getAction();
		
			if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
				return;
			}
		
			int keyAction = event.getAction();
			long eventtime = event.getEventTime();
		
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// Only the first ACTION_DOWN of a press is timed. The matching ACTION_UP clears
				// isKeyDown and hands its event time to handleClickEvent.
				if (keyAction == KeyEvent.ACTION_DOWN) {
					if (!isKeyDown) {
						keyDownTime = eventtime;
						isKeyDown = true;
					}
					
				} else if (keyAction == KeyEvent.ACTION_UP) {
					if(isKeyDown){
						long up = event.getEventTime();
						Logger.debug(logTag, "up+" + up);
						
						isKeyDown = false;
						
						handleClickEvent(up, context);
					}
				}
				break;
			// Stop is mapped to the pause broadcast, which ServiceActionReceiver handles with
			// togglePause.
			case KeyEvent.KEYCODE_MEDIA_STOP:
				// 发广播
				sendActionBroadcast("kw.mingxi.pause",context);
				break;
		   }
		}
	}
}
