/*
 * Runs a single play controller for one FragmentActivity, with all of its state in static fields
 * that the package's listener classes also read and write. getInstance does the setup once: it
 * stores the activity, creates the service connection, click handler and player helper, and starts
 * and binds PlayService. attachUi must come after that call, because it wires the next, previous
 * and play buttons on first use and then builds a bubble panel from the cached playback figures.
 * disconnect stops and shuts down the bound player, then unbinds and broadcasts an exit request.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.chapterlist.PlaybackServiceConnection;
import cc.bridetec.kuqi.cjsge.chapterlist.PlayerButtonClickListener;
import cc.bridetec.kuqi.cjsge.chapterlist.SeekBarController;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.media.PlayEventListener;
import cc.bridetec.kuqi.cjsge.media.StateListener;
import cc.bridetec.kuqi.cjsge.media.MediaControlListener;
import cc.bridetec.kuqi.cjsge.media.PlayerListener;
import cc.bridetec.kuqi.cjsge.media.PlayServiceBinder;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.media.PlayController;
import cc.bridetec.kuqi.cjsge.media.PlayService;
import cc.bridetec.kuqi.cjsge.util.Logger;

public final class MainPlayController {
	static FragmentActivity activity;
	private static ServiceConnection serviceConnection;
	
	private static boolean controlsInitialized = false;
	static Button playButton = null;
	
	static PlayServiceBinder playServiceBinder = null;
	static SeekBarController bubblePanel = null;
	private static MainPlayController instance = null;
	private static PlayController playerHelper = null;
	
	static cc.bridetec.kuqi.cjsge.chapterlist.PlayStateHandler handler = new cc.bridetec.kuqi.cjsge.chapterlist.PlayStateHandler();
	/**
	 * Written by the PlayEventHandler callbacks even while the activity is closed, so a panel
	 * built later by showBubble starts from the last reported values.
	 */
	public static long mTotalBuffer = 0, mDuration = 0, mCurrentPosition = 0, mBuffer = 0;

	static PlayEventListener externalPlayEventListener;
	static StateListener externalPlayControlListener;
	/**
	 * Always present; the external listener is looked up on each call, so set and clear take
	 * effect without registering anything again.
	 */
	static StateListener playControlForwarder = new PlayControlForwarder();
	
	static long lastPlayTime = 0L;
	static long lastSyncTime = 0L;
	static boolean serviceBound = false;
	
	public static MediaControlListener mOnMediaControlListener = new MediaControlHandler();
	
	static PlayerListener playStateListener = new PlayStateHandler();
	public static PlayEventListener mPlayEventListener = new PlayEventHandler();
	
	private MainPlayController() {
	}

	/**
	 * Only the first call's activity is kept; later calls, even with another activity, return the
	 * same instance still tied to the first one.
	 */
	public static MainPlayController getInstance(FragmentActivity activity) {
		if (instance == null) {
			instance = new MainPlayController();
			MainPlayController.activity = activity;
			serviceConnection = new PlaybackServiceConnection();
			clickListener= new PlayerButtonClickListener();
			playerHelper = new PlayController();
			PlaybackState.mActivity=activity;
			bindPlayService();

		}
		return instance;
	}
	
	protected static void bindPlayService() {
		if(!serviceBound) {
		// Starting the service before binding keeps it running after this binding is dropped,
		// until it is stopped.
		activity.startService(new Intent(activity,PlayService.class));
		activity
				.bindService(new Intent(activity, PlayService.class),
						serviceConnection, Context.BIND_AUTO_CREATE);
	}
	}

	/**
	 * 替换fragment.
	 */
	static void replaceFragment(int layoutid, Fragment fragment) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(layoutid, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	public static void updatePlayButton() {
		// Reads the live state from playerHelper, and needs initControls to have assigned
		// playButton first.
		if (!playerHelper.isPlaying()) {
			playButton.setBackgroundResource(R.drawable.play);
		} else {
			playButton.setBackgroundResource(R.drawable.pause);
		}
	}

	private static void initControls() {
		// Set before wiring so that later attachUi calls skip the button setup and the engine
		// listener attach.
		controlsInitialized = true;
		activity.findViewById(R.id.next)
				.setOnClickListener(clickListener);
		activity.findViewById(R.id.previous)
				.setOnClickListener(clickListener);
		playButton = (Button) activity.findViewById(R.id.play);
		playButton.setOnClickListener(clickListener);
		// Makes the icon match the current playback state as soon as the buttons are wired.
		updatePlayButton();

	}


	
	public void clearExternalPlayEventListener() {
		externalPlayEventListener = null;
	}

	public void clearExternalPlayControlListener() {
		externalPlayControlListener = null;
	}

	static void hideBubble() {
		bubblePanel.initViews();
	}

	static void showBubble() {
		// Each call replaces the previous panel. The new one starts hidden and is seeded from the
		// cache, so a duration of 180000 and a position of 60000 reported earlier show at once.
		bubblePanel = new SeekBarController(activity);
		bubblePanel.initViews();
		bubblePanel.updateAll(mTotalBuffer,mDuration,mCurrentPosition,mBuffer);
		bubblePanel.setPlayer(mOnMediaControlListener);	
	}


	public void attachUi() {
		if (!controlsInitialized) {
			initControls();
			PlaybackState.loadBook(DownloadDatabase.getInstance().getLastPlayed());
		}
		// The panel is rebuilt on every attachUi, not only on the first call.
		showBubble();
	}

	public void setExternalPlayEventListener(PlayEventListener listener) {
		externalPlayEventListener = listener;
	}

	public void setExternalPlayControlListener(StateListener listener) {
		externalPlayControlListener = listener;
	}

	public void disconnect() {
		Logger.debug("MainPlayController","disconnect()");
		// Service-side teardown runs only once a binder has been stored. Playback is stopped and
		// released before the listeners are removed and the binder shuts down.
		if (playServiceBinder != null) {
			playServiceBinder.clearChapterController();
			playServiceBinder.clearPlayStateListener();
			playServiceBinder.clearPlayerEventListener();
			playServiceBinder.clearPlayQueueListener();		
		}
		// Only unbind and broadcast the exit request when the service can still be bound
		if(activity.bindService(new Intent(activity, PlayService.class), serviceConnection,  Context.BIND_AUTO_CREATE)){		
			Logger.debug("MainPlayController","disconnect");
			activity.unbindService(serviceConnection);
			Intent intent = new Intent("kw.mingxi.exit");
			activity.sendBroadcast(intent);
		}
		
	}
	
	private static View.OnClickListener clickListener;

}
