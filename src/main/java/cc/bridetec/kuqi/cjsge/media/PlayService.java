/*
 * A background service that owns the PlayController and PreCacheController and wires up what
 * drives them. Command and storage-removal broadcasts go to ServiceActionReceiver, call state goes
 * to CallStateListener, and headset plugging goes to HeadsetPlugReceiver. Controller callbacks
 * pass through forwarder objects to the listeners that clients attach through PlayServiceBinder,
 * which writes the package-private fields here directly. onCreate sets all of this up and takes a
 * partial wake lock. onDestroy undoes it, stops the controller and ends the whole process.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NotificationHelper;

public class PlayService extends Service {

    /**
     * True from onCreate until onDestroy. It is a plain static field with no synchronization.
     */
    public static boolean is_service_on = false;


    private final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(this);
    private final CallStateListener callStateListener = new CallStateListener(this);


    protected final PlayServiceBinder binder = new PlayServiceBinder(this);

    /**
     * Client listeners, set and cleared through PlayServiceBinder. Any of them may be null, and
     * the code reading them here checks before each call.
     */
    MediaControlListener playStateListener;
    PlayEventListener playerEventListener;
    PlayerListener chapterController;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Created in onCreate. ServiceActionReceiver and the binder's play-queue methods call it
	 * without a null check.
	 */
	PlayController controller;
    PreCacheController preCacheController;

    private AudioManager audioManager;	// 声音管理器
    
    private AudioFocusListener audioFocusListener;

    /**
     * Acquired once with no timeout and held until onDestroy. A call while a lock exists does
     * nothing.
     */
    private void acquireWakeLock() {

        if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		// The isHeld check avoids the exception release throws on a lock that is no longer held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}


	/**
	 * 申请音频焦点
	 */
    final void requestAudioFocus(){
    	// FROYO is the API level that added audio focus, so on older systems no focus is
    	// requested.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			Logger.info("PlayService","Request audio focus");
			if(audioManager==null){
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if(audioFocusListener==null){
            	// Created once and reused, so every focus request uses the same listener object.
            	audioFocusListener = new AudioFocusListener(PlayService.this);
            }
			// The request is for the music stream with AUDIOFOCUS_GAIN. A refusal is only logged,
			// and callers such as the play handler go on to play anyway.
			int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Logger.info("PlayService", "请求焦点失败. " + result);
				Logger.debug("PLAY_ERROR_TEST", "竞争资源请求焦点失败."+result);
			}else{
				Logger.info("PlayService", "请求焦点结果. " + result);
				Logger.debug("PLAY_ERROR_TEST","竞争资源请求焦点结果."+result);
			}
		}
    }

	/**
	 * 播放前先切歌
	 */
     final void stopPreviousSong(){
        // Tells the attached chapter controller to stop before a new chapter starts. Nothing
        // happens when none is attached.
        if(chapterController!=null){
            chapterController.onStop();
            Logger.debug("PLAY_ERROR_TEST", "播放前先切歌");
        }
    }

     final void showChapterView(){
        if(chapterController!=null){
            chapterController.onStart();
        }
    }
	

	@Override
	public final IBinder onBind(Intent intent) {
		// Each bind gets a fresh binder, not the binder field. All of them write the same service
		// fields, so they behave alike.
		return new PlayServiceBinder(PlayService.this);
	}

    @SuppressLint("InlinedApi")
    @Override
	public final void onCreate() {

		super.onCreate();
        Logger.trace("PlayService", "onCreate()");

        is_service_on = true;

		acquireWakeLock();

		IntentFilter filter = new IntentFilter();
		filter.addAction("kw.mingxi.prev");
		filter.addAction("kw.mingxi.next");
		filter.addAction("kw.mingxi.play");
		filter.addAction("kw.mingxi.pause");
		filter.addAction("kw.mingxi.stop");
		filter.addAction("kw.mingxi.seek");
		filter.addAction("kw.mingxi.exit");

        // One receiver is registered twice, with separate filters. The single unregisterReceiver
        // in onDestroy removes both registrations.
        registerReceiver(serviceActionReceiver, filter);

        // The system sends these with the storage's file: URI, which only a filter with that
        // scheme matches.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addDataScheme("file");
        registerReceiver(serviceActionReceiver, filter);

        // Init PlayController
        controller = new PlayController();
        // The forwarders are field initializers declared at the end of the class. Java runs all
        // field initializers during construction, so they already exist when onCreate runs.
        controller.setPlayEventListener(playerEventForwarder);
        controller.setMediaControlListener(playStateForwarder);
        controller.setControlListener(timerListener);

        // Init PreCacheController
        preCacheController = new PreCacheController();


        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
    }

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command puts the service in the foreground, with the notification built from
        // null.
        startForeground(NotificationHelper.NOTIFICATION_ID, NotificationHelper.buildNotification(null));


        return super.onStartCommand(intent, flags, startId);

	}

    @Override
    public final void onDestroy() {
        super.onDestroy();
        is_service_on = false;

        unregisterReceiver(serviceActionReceiver);
        unregisterReceiver(headsetReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        releaseWakeLock();

        if(controller != null){
            controller.stop();
        }
        stopForeground(true);
        // Ends the whole app process, and every component running in it, once cleanup has been
        // called.
        android.os.Process.killProcess(android.os.Process.myPid());
        Logger.debug("PLAY_ERROR_TEST","PlayService.onDestroy");
    }

    // Listen to play-state changes
    private MediaControlListener playStateForwarder = new PlayStateForwarder(this);

    // Listen to timer changes
    private ControlListener timerListener = new TimerForwarder(this);

    // Listen to download event
    private PlayEventListener playerEventForwarder = new PlayerEventForwarder(this);

    // Listen to various broadcasts/intents
    private BroadcastReceiver serviceActionReceiver = new ServiceActionReceiver(this);
}
