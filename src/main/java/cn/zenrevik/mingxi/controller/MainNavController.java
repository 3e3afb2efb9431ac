/*
 * Wires the activity's global buttons and decides what the back key and the playing button do.
 * handleBack and isOverlayShown walk the same overlay layouts. One back press hides the first
 * visible overlay in a fixed order, and only when none is visible does it touch the fragment back
 * stack. Fragments open through openFragment, and AppSettings flags shared with other screens
 * (VIEW_PLAYING_SHOWED, VIEW_LIST_SHOWED, VIEW_MENU_SHOWED, SUB_FILE_COUNT) decide what is opened
 * or popped. exitApp is static, so it runs without an instance; it tears down media-button
 * handling, playback and the download service.
 */
package cn.zenrevik.mingxi.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import cn.zenrevik.mingxi.R;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.fragment.FeedbackFragment;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.media.MediaBtnReceiver;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

public class MainNavController implements OnClickListener {
	private FragmentActivity activity;
	private boolean active = true;
	/**
	 * Resolved once in the constructor from the HOME intent; goHome uses its package and class
	 * name.
	 */
	private ResolveInfo homeInfo;
	/**
	 * Time of the last accepted press of the playing button; presses within 500 ms of it are
	 * ignored.
	 */
	private long lastClickTime = 0;
	private long now;

	public MainNavController(FragmentActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		this.homeInfo = this.activity.getPackageManager().resolveActivity(
				new Intent("android.intent.action.MAIN")
						.addCategory("android.intent.category.HOME"), 0);
		this.setupViews();
	}

	/**
	 * Any failure to start the activity is printed and swallowed, so the caller never sees it.
	 */
	private void launch(Intent intent) {
		intent.addFlags(268435456);
		try {
			this.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void exitApp(FragmentActivity fragmentActivity) {
		// The push-running flag is copied from the push service setting, defaulting to true,
		// before teardown, so it holds the user's choice at exit.
		PrefUtil.putBoolean(Constants.RUNNING_PUSH, PrefUtil.getBoolean("sp_push_service_control", true));
		Logger.info("BootReciever", "appexit2" + PrefUtil.getBoolean(Constants.RUNNING_PUSH, true));
		if (AppSettings.SEND_HEADSET_MSG) {
			AnalyticsLogger.logEvent("HeadsetCount");
		}
		// If unregisterReceiver throws IllegalArgumentException, for instance because the receiver
		// was not registered, the error is ignored and MediaBtnReceiver.setEnabled is skipped as
		// well.
		try {
			fragmentActivity.unregisterReceiver(InitiateFragmentActivity.mediaBtnReceiver);
			MediaBtnReceiver.registerMediaButton(fragmentActivity, false);
		} catch (IllegalArgumentException e) {
		}
		AnalyticsLogger.flush();
		// Playback and then the download service are released last.
		MainPlayController.getInstance(fragmentActivity).disconnect();
		DownloadServiceManager.getInstance(fragmentActivity).exit();
	}

	private void setupViews() {
		((InitiateFragmentActivity) this.activity).setNightMode(PrefUtil.getBoolean("sp_night_model", false));
		this.activity.findViewById(R.id.layout_center_relative).setVisibility(8);
		this.activity.findViewById(R.id.btn_recent).setOnClickListener(this);
		this.activity.findViewById(R.id.btn_setting).setOnClickListener(this);
		this.activity.findViewById(R.id.btn_cen_exit).setOnClickListener(this);
		this.activity.findViewById(R.id.btn_cen_home).setOnClickListener(this);
		this.activity.findViewById(R.id.btn_cen_back).setOnClickListener(this);
		// The first-open hint and its button are shown and wired only while the AppFirstOpen
		// preference is still true.
		if (PrefUtil.getBoolean("AppFirstOpen", true)) {
			this.activity.findViewById(R.id.rl_hint).setVisibility(0);
			this.activity.findViewById(R.id.btn_understand).setVisibility(0);
			this.activity.findViewById(R.id.rl_hint).setOnClickListener(this);
			this.activity.findViewById(R.id.btn_understand).setOnClickListener(this);
		}
	}

	private void goHome() {
		this.activity.findViewById(R.id.layout_center_relative).setVisibility(8);
		// homeInfo comes from resolving the HOME intent, but the launch intent uses the LAUNCHER
		// category with that same component.
		ActivityInfo activityInfo = this.homeInfo.activityInfo;
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
		this.launch(intent);
	}

	/**
	 * If any step throws IllegalStateException, the remaining calls are skipped and the caller is
	 * not told.
	 */
	public final void openFragment(int resId, Fragment fragment) {
		try {
			FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
			transaction.add(resId, fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commit();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * True when any of the listed overlay layouts is visible; showMenu uses it so the menu never
	 * opens over one.
	 */
	public final boolean isOverlayShown() {
		return this.activity.findViewById(R.id.layout_center_relative).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_player_full).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_playing_list).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_player_time).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_font).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_font_container).getVisibility() == 0
				|| this.activity.findViewById(R.id.idio_loading).getVisibility() == 0
				|| this.activity.findViewById(R.id.idio_recent_del).getVisibility() == 0
				|| this.activity.findViewById(R.id.idio_del).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_share).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_font).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_time_mate).getVisibility() == 0
				|| this.activity.findViewById(R.id.re_Timespan).getVisibility() == 0
				|| this.activity.findViewById(R.id.layout_give_rate).getVisibility() == 0;
	}

	public final void handleBack() {
		FragmentManager manager = this.activity.getSupportFragmentManager();
		// The order of this chain is the order in which back dismisses overlays, and one press
		// hides only the first visible one.
		if (this.activity.findViewById(R.id.layout_center_relative).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_center_relative).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_player_full).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_player_full).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_playing_list).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_playing_list).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_player_time).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_player_time).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_font).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_font).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_font_container).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_font_container).setVisibility(8);
		} else if (this.activity.findViewById(R.id.idio_loading).getVisibility() == 0) {
			// Hiding the loading overlay also stops any running folder scan, so back cancels a
			// scan.
			this.activity.findViewById(R.id.idio_loading).setVisibility(8);
			FolderScanController.stopScan();
		} else if (this.activity.findViewById(R.id.idio_recent_del).getVisibility() == 0) {
			this.activity.findViewById(R.id.idio_recent_del).setVisibility(8);
		} else if (this.activity.findViewById(R.id.idio_del).getVisibility() == 0) {
			this.activity.findViewById(R.id.idio_del).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_share).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_share).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_time_mate).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_time_mate).setVisibility(8);
		} else if (this.activity.findViewById(R.id.re_Timespan).getVisibility() == 0) {
			this.activity.findViewById(R.id.re_Timespan).setVisibility(8);
		} else if (this.activity.findViewById(R.id.layout_give_rate).getVisibility() == 0) {
			this.activity.findViewById(R.id.layout_give_rate).setVisibility(8);
		} else if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), 1);
			if (AppSettings.SUB_FILE_COUNT > 2) {
				AppSettings.SUB_FILE_COUNT--;
			} else if (AppSettings.SUB_FILE_COUNT == 2) {
				AppSettings.SUB_FILE_COUNT = 0;
				manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 2).getId(), 1);
			}
		} else {
			// With no overlay and an empty back stack, back shows the center panel instead of
			// leaving.
			this.activity.findViewById(R.id.layout_center_relative).setVisibility(0);
		}
	}

	public final void togglePlaying() {
		// Presses within 500 ms of the last accepted one do nothing. Example: presses at 1000 and
		// 1400 ms act once.
		this.now = System.currentTimeMillis();
		if (this.now - this.lastClickTime > 500) {
			this.lastClickTime = this.now;
			// This branch runs when the playing view is up, Config.RESTART_APP is false, or
			// PlayerManager.mPlaying is set; otherwise the last played book from history is used.
			if (AppSettings.VIEW_PLAYING_SHOWED || !Constants.RESTART_APP || PlaybackState.mPlaying) {
				// When the playing view is already up, the press pops it and clears the flag, so
				// the button toggles.
				if (AppSettings.VIEW_PLAYING_SHOWED) {
					popTopFragment();
					AppSettings.VIEW_PLAYING_SHOWED = false;
					return;
				}
				// An open list view is popped before the playing fragment for the current book
				// opens.
				if (AppSettings.VIEW_LIST_SHOWED) {
					popTopFragment();
				}
				openFragment(R.id.fragment_container, new PlayerFragment(PlaybackState.mCurBook));
			} else if (!ToastUtil.hasSdCard()) {
				ToastUtil.show(Constants.TIP_NO_SDCARD_INIT);
			} else if (ToastUtil.getAvailableSpace() <= 10) {
				ToastUtil.show(Constants.TIP_NO_SPACE);
			} else {
				// The last book from play history opens with the second constructor argument true;
				// with no history, a tip is shown instead.
				BookRecord book = DownloadDatabase.getInstance().getLastPlayed();
				if (book == null) {
					ToastUtil.show(Constants.TIP_PLAYING_NONE);
				} else {
					if (AppSettings.VIEW_LIST_SHOWED) {
						popTopFragment();
						AppSettings.VIEW_LIST_SHOWED = false;
					}
					openFragment(R.id.fragment_container, new PlayerFragment(book, true));
				}
			}
		}
	}

	/**
	 * Does nothing on an empty back stack; otherwise it hands the top entry to the manager's a.
	 */
	public final void popTopFragment() {
		FragmentManager manager = this.activity.getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), 1);
		}
	}

	public final void showMenu() {
		// The menu opens in the upper container only when no overlay is visible and
		// VIEW_MENU_SHOWED is false.
		if (!isOverlayShown() && !AppSettings.VIEW_MENU_SHOWED) {
			openFragment(R.id.fragment_container_upper, new FeedbackFragment());
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cen_back:
			this.activity.findViewById(R.id.layout_center_relative).setVisibility(8);
			return;
		case R.id.btn_cen_exit:
			exitApp(this.activity);
			return;
		case R.id.btn_cen_home:
			goHome();
			return;
		case R.id.btn_recent:
			togglePlaying();
			return;
		case R.id.btn_setting:
			showMenu();
			return;
		// btn_understand hides itself and clears AppFirstOpen, so the hint is not shown on later
		// launches. Tapping rl_hint only hides the hint for now.
		case R.id.btn_understand:
			this.activity.findViewById(R.id.btn_understand).setVisibility(8);
			PrefUtil.putBoolean("AppFirstOpen", false);
			return;
		case R.id.rl_hint:
			this.activity.findViewById(R.id.rl_hint).setVisibility(8);
			return;
		default:
			return;
		}
	}
}
