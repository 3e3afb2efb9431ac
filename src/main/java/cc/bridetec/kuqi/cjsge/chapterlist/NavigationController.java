/*
 * Wires the main activity's shared controls: the player bar, the menu button, the exit page and
 * the first-launch hint, all handled in onClick. goBack handles the back key as a priority chain.
 * It hides the first visible overlay in a fixed order; if none is showing it pops the top
 * back-stack entry; and only when nothing is open does it show the exit page. resumePlayback opens
 * or closes the player screen based on static flags in AppSettings and PlaybackState. exitApp
 * releases the media-button receiver, playback and the download service. showFragment adds
 * fragments to containers on the back stack, and popFragment removes them.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.ComponentName;
import android.content.Intent;

import cc.bridetec.kuqi.cjsge.pushservice.MessageService;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.fragment.FeedbackFragment;
import cc.bridetec.kuqi.cjsge.fragment.PlayerFragment;
import cc.bridetec.kuqi.cjsge.media.MediaBtnReceiver;
import cc.bridetec.kuqi.cjsge.media.PlaybackState;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

public class NavigationController implements View.OnClickListener {
    private FragmentActivity activity;
    /**
     * The activity that handles the HOME intent, resolved once at construction and used by
     * launchHome.
     */
    private ResolveInfo homeInfo;
    private boolean enabled = true;
    private long clickTime;
    /**
     * Time of the last accepted player-bar tap, used for the 500 ms debounce in resumePlayback.
     */
    private long lastNavTime = 0;

    public NavigationController(FragmentActivity parent, Bundle bundle) {
        activity = parent;
        homeInfo = activity.getPackageManager().resolveActivity(
                new Intent("android.intent.action.MAIN")
                        .addCategory("android.intent.category.HOME"), 0);
        initViews();
    }

    private void startIntentSafely(Intent intent) {
        // NEW_TASK is added to every intent, and any exception from startActivity is printed and
        // swallowed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void exitApp(FragmentActivity mainActivity) {
        // Stores the current push-service setting (default true) under RUNNING_PUSH at exit.
        PrefUtil.putBoolean(Constants.RUNNING_PUSH, PrefUtil.getBoolean("sp_push_service_control",
                true));
        Logger.log("BootReciever", "appexit2" + PrefUtil.getBoolean(Constants.RUNNING_PUSH, true));
        if (AppSettings.SEND_HEADSET_MSG) {
            AnalyticsLogger.logEvent("HeadsetCount");
        }

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Because both calls share this try, registerMediaButton is then skipped
            // as well.
            mainActivity.unregisterReceiver(InitiateFragmentActivity.mediaBtnReceiver);
            MediaBtnReceiver.registerMediaButton(
                    mainActivity, false);
        } catch (IllegalArgumentException e) {
        }

        // Order at exit: analytics are flushed, playback is disconnected, then downloads are
        // exited.
        AnalyticsLogger.flush();
        MainPlayController.getInstance(mainActivity).disconnect2();
        // If mainActivity differs from the activity DownloadServiceManager holds, getInstance
        // first builds a new connection and may start and bind the service before exitDownload
        // runs.
        DownloadServiceManager.getInstance(mainActivity).exitDownload();
    }

    /** Messages: runs the push service's check for updated books now. */
    public static void open(FragmentActivity activity) {
        activity.startService(new Intent(activity, MessageService.class));
    }

    private void initViews() {
        ((InitiateFragmentActivity) activity).setNightMode(PrefUtil
                .getBoolean("sp_night_model", false));
        activity.findViewById(R.id.exit_page).setVisibility(View.GONE);
        activity.findViewById(R.id.player_control_layout).setOnClickListener(
                this);
        activity.findViewById(R.id.app_menu).setOnClickListener(this);
        activity.findViewById(R.id.exit_app).setOnClickListener(this);
        activity.findViewById(R.id.exit_desktop).setOnClickListener(this);
        activity.findViewById(R.id.cancel_exit).setOnClickListener(this);
        // The first-launch hint stays until quickly_close is tapped, which stores false under this
        // key.
        if (PrefUtil.getBoolean("AppFirstOpen", true)) {
            activity.findViewById(R.id.quickly_hint).setVisibility(
                    View.VISIBLE);
            activity.findViewById(R.id.quickly_close).setVisibility(
                    View.VISIBLE);
            activity.findViewById(R.id.quickly_hint).setOnClickListener(this);
            activity.findViewById(R.id.quickly_close).setOnClickListener(this);
        }
    }

    private void launchHome() {
        activity.findViewById(R.id.exit_page).setVisibility(View.GONE);
        ActivityInfo activityinfo = homeInfo.activityInfo;
        Intent intent = new Intent("android.intent.action.MAIN");
        // Launches the resolved home activity by its package and class, using the LAUNCHER
        // category.
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(new ComponentName(activityinfo.packageName,
                activityinfo.name));
        startIntentSafely(intent);
    }

    public final void showFragment(int i, Fragment fragment) {
        try {
            FragmentTransaction t1 = activity.getSupportFragmentManager().beginTransaction();
            t1.add(i, fragment);
            t1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            t1.addToBackStack(null);
            t1.commit();
        } catch (IllegalStateException exception) {}
    }

    public final boolean hasVisibleOverlay() {
        // True when any overlay that goBack would close is showing; showMenu uses this to avoid
        // opening the menu over one.
        return activity.findViewById(R.id.exit_page).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.dialog_exit).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.record_dialog).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.scan_dialog).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.dialog_update).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.record_search_dialog).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.scan_loading).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.recent_delete_layout).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.setting_layout).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.help_layout).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.dialog_update).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.loading_layout_local).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.main_forth_layout).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.main_fifth_layout).getVisibility() == View.VISIBLE;
    }

    public final void goBack() {
        FragmentManager mFrag = activity.getSupportFragmentManager();
        if (activity.findViewById(R.id.exit_page).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.exit_page).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.dialog_exit).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.dialog_exit).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.record_dialog).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.record_dialog).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.scan_dialog).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.scan_dialog).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.dialog_update).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.dialog_update).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.record_search_dialog).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.record_search_dialog).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.scan_loading).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.scan_loading).setVisibility(View.GONE);
            FileBrowserController.stopScan();
        } else if (activity.findViewById(R.id.recent_delete_layout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.recent_delete_layout).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.setting_layout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.setting_layout).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.help_layout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.help_layout).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.loading_layout_local).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.loading_layout_local).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.main_forth_layout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.main_forth_layout).setVisibility(View.GONE);
        } else if (activity.findViewById(R.id.main_fifth_layout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.main_fifth_layout).setVisibility(View.GONE);
        } else if (mFrag.getBackStackEntryCount() > 0) {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the top entry itself is
            // popped.
            mFrag.popBackStack(mFrag.getBackStackEntryAt(mFrag.getBackStackEntryCount() - 1).getId(), 1);
            // Leaving the last browser level also pops the fragment that opened it
            if (AppSettings.SUB_FILE_COUNT > 2) {
                AppSettings.SUB_FILE_COUNT--;
            } else if (AppSettings.SUB_FILE_COUNT == 2) {
                AppSettings.SUB_FILE_COUNT = 0;
                mFrag.popBackStack(mFrag.getBackStackEntryAt(mFrag.getBackStackEntryCount() - 2).getId(), 1);
            }
        } else {
            // Only reached when no overlay is showing and the back stack is empty.
            activity.findViewById(R.id.exit_page).setVisibility(View.VISIBLE);
        }
    }

    public final void resumePlayback() {
        clickTime = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted one are ignored.
        if (clickTime - lastNavTime > 500L) {
            lastNavTime = clickTime;
            // This case applies when no player is showing, the app has restarted and nothing is
            // playing. It reopens the last played record from the database after checking for a
            // card and free space.
            if (!AppSettings.VIEW_PLAYING_SHOWED
                    && Constants.RESTART_APP
                    && !PlaybackState.mPlaying) {
                if (!ToastUtil.hasSdCard()) {
                    ToastUtil.show(Constants.TIP_NO_SDCARD_INIT);
                    return;
                }
                if (ToastUtil.getAvailableSpace() <= 10) {
                    ToastUtil.show(Constants.TIP_NO_SPACE);
                    return;
                }

                BookRecord bookRecord = DownloadDatabase.getInstance()
                        .getLastPlayed();
                if (bookRecord == null) {
                    ToastUtil.show(Constants.TIP_PLAYING_NONE);
                    return;
                }

                // Closes the list screen first, so the player opens in its place.
                if (AppSettings.VIEW_LIST_SHOWED) {
                    popFragment();
                    AppSettings.VIEW_LIST_SHOWED = false;
                }
                showFragment(R.id.main_third_layout, new PlayerFragment(
                        bookRecord, true));
                return;
            }

            // The player bar toggles: if the player is showing it is closed, otherwise it opens
            // for the current book.
            if (AppSettings.VIEW_PLAYING_SHOWED) {
                popFragment();
                AppSettings.VIEW_PLAYING_SHOWED = false;
            } else {
                if (AppSettings.VIEW_LIST_SHOWED)
                    popFragment();

                showFragment(R.id.main_third_layout, new PlayerFragment(
                        PlaybackState.mCurBook));
            }
        }
    }

    public final void popFragment() {
        FragmentManager fragMgr = activity.getSupportFragmentManager();
        // Does nothing on an empty back stack; otherwise it pops just the top entry, inclusive.
        if (fragMgr.getBackStackEntryCount() > 0) {
            fragMgr.popBackStack(fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getId(), 1);
        }
    }

    public final void showMenu() {
        // The menu opens only when no overlay is showing and the menu is not already shown.
        if (!this.hasVisibleOverlay()
                && !AppSettings.VIEW_MENU_SHOWED) {
            showFragment(R.id.menu_layout, new FeedbackFragment());
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.quickly_hint:
            activity.findViewById(R.id.quickly_hint).setVisibility(
                    View.GONE);
            break;

        case R.id.quickly_close:
            activity.findViewById(R.id.quickly_close).setVisibility(
                    View.GONE);
            // Only this button stores the first-open flag; tapping the hint hides it for this run
            // only.
            PrefUtil.putBoolean("AppFirstOpen", false);
            break;

        case R.id.player_control_layout:
            resumePlayback();
            break;

        case R.id.app_menu:
            showMenu();
            break;

        case R.id.exit_app:
            exitApp(activity);
            break;

        case R.id.exit_desktop:
            launchHome();
            break;

        case R.id.cancel_exit:
            activity.findViewById(R.id.exit_page).setVisibility(View.GONE);
            break;
        }
    }

}
