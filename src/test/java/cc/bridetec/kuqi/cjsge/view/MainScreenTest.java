/*
 * Drives InitiateFragmentActivity on a 360x640 dp screen. The tests cover the options menu and
 * night overlay, the order in which the back key closes things, the volume level view, the
 * settings switches in the menu fragment, and the floating bubble shown over the home screen. They
 * also cover the pages the menu opens, the want-a-book and update pages, and the first-run hint.
 * setUp starts the app through StandIn.startApp. The idle helper has to follow every action that
 * commits fragments or posts to the main looper, because the asserts only hold after that work has
 * run.
 */
package cc.bridetec.kuqi.cjsge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.graphics.Rect;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.bubble.BubbleLayout;
import cc.bridetec.kuqi.cjsge.bubble.BubbleService;
import cc.bridetec.kuqi.cjsge.fragment.AboutFragment;
import cc.bridetec.kuqi.cjsge.fragment.FeedbackFragment;
import cc.bridetec.kuqi.cjsge.fragment.WantBookFragment;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {
    private InitiateFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = StandIn.startApp(null);
    }

    /**
     * Fragment transactions are committed asynchronously, so pending ones are executed before the
     * main looper is drained.
     */
    private void idle() {
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the view's own visibility flag only; a VISIBLE view inside a hidden parent still
     * counts as shown.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theMenuTogglesNightModeAndItsItem() {
        // Clicking menu item 1 the first time shows the overlay with id 2131230952 at background
        // alpha 150 and stores the night setting.
        Shadows.shadowOf(activity).clickMenuItem(1);
        assertTrue(shown(2131230952));
        assertEquals(150, activity.findViewById(2131230952).getBackground().getAlpha());
        assertTrue(PrefUtil.getBoolean("sp_night_model", false));
        // A second click turns both the overlay and the stored setting back off.
        Shadows.shadowOf(activity).clickMenuItem(1);
        assertFalse(shown(2131230952));
        assertFalse(PrefUtil.getBoolean("sp_night_model", true));
    }

    @Test
    public void backClosesAnOverlayThenPopsThenShowsTheExitPage() {
        // The exit page is hidden first, so its later appearance can only come from the third back
        // press.
        activity.findViewById(R.id.exit_page).setVisibility(View.GONE);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new AboutFragment()).addToBackStack(null).commit();
        idle();
        activity.findViewById(R.id.scan_dialog).setVisibility(View.VISIBLE);
        // The first back closes the open scan dialog and leaves the back stack at 1.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shown(R.id.scan_dialog));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The second back pops the AboutFragment, and idle lets the pop finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // With nothing left to close or pop, the third back shows the exit page, which cancel_exit
        // then hides.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(R.id.exit_page));
        activity.findViewById(R.id.cancel_exit).performClick();
        assertFalse(shown(R.id.exit_page));
    }

    @Test
    public void volumeUpShowsTheLevel() {
        // Volume up makes the view with id 2131230951 visible.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(shown(2131230951));
    }

    /**
     * Menu item 3 places a fragment in menu_layout; that fragment's view holds the settings
     * checkboxes.
     */
    private View openMenu() {
        Shadows.shadowOf(activity).clickMenuItem(3);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.menu_layout).getView();
    }

    @Test
    public void theSwitchesKeepTheirSettingsAndTheBubbleFollows() {
        View menu = openMenu();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_layout) instanceof FeedbackFragment);
        ((CheckBox) menu.findViewById(R.id.sp_headphone_pause)).setChecked(false);
        assertFalse(PrefUtil.getBoolean("sp_headphone_pause", true));
        ((CheckBox) menu.findViewById(R.id.sp_push_service_control)).setChecked(false);
        assertFalse(PrefUtil.getBoolean("sp_push_service_control", true));
        // Drains the started-service queue, so the next read sees only what the bubble switch
        // starts.
        while (Shadows.shadowOf(activity).getNextStartedService() != null) {
        }
        ((CheckBox) menu.findViewById(R.id.sp_buble_control)).setChecked(false);
        // Unticking the bubble switch sends BubbleService the "com.bubble.stop" action as a start
        // command.
        Intent stop = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(BubbleService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.bubble.stop", stop.getAction());
        ((CheckBox) menu.findViewById(R.id.sp_buble_control)).setChecked(true);
        // Ticking the switch again starts BubbleService with no action.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedService().getAction());
        ((CheckBox) menu.findViewById(R.id.sp_night_model)).setChecked(true);
        // The night checkbox shows the same overlay as menu item 1.
        assertTrue(shown(2131230952));
    }

    /**
     * Advances the main looper by the given number of seconds. The bubble counts as shown when the
     * image's parent is attached and visible.
     */
    private boolean bubbleShown(int seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        View bubble = (View) BubbleLayout.getImgBubble().getParent();
        return bubble.getParent() != null && bubble.getVisibility() == View.VISIBLE;
    }

    @Test
    public void theBubbleShowsOverTheHomeScreenOnlyUntilItIsStopped() {
        // Registers a launcher that the ACTION_MAIN intent with CATEGORY_HOME resolves to.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "home.launcher";
        home.activityInfo.name = "home.launcher.Home";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The single task's topActivity is changed in place further down; the test relies on each
        // change being what the bubble's next check sees.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        List<ActivityManager.RunningTaskInfo> tasks = Collections.singletonList(top);
        ShadowActivityManager system = Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        // Newer systems list no task of another app: the bubble stays hidden.
        ServiceController<BubbleService> bubble = Robolectric.buildService(BubbleService.class).create();
        // No tasks are set yet, so after 2 s the bubble is still hidden.
        assertFalse(bubbleShown(2));
        top.topActivity = new ComponentName("home.launcher", "home.launcher.Home");
        system.setTasks(tasks);
        // With the launcher on top, the bubble appears within 2 s; with this app on top, it hides
        // again.
        assertTrue(bubbleShown(2));
        top.topActivity = activity.getComponentName();
        assertFalse(bubbleShown(2));
        // Stopped while the app is in front, it stays hidden at home; started again, it shows.
        bubble.withIntent(new Intent(activity, BubbleService.class).setAction("com.bubble.stop")).startCommand(0, 1);
        // A start command carrying the stop action makes the service stop itself.
        assertTrue(Shadows.shadowOf(bubble.get()).isStoppedBySelf());
        bubble.destroy();
        top.topActivity = new ComponentName("home.launcher", "home.launcher.Home");
        // After destroy, the bubble stays hidden for 3 s even with the home screen on top.
        assertFalse(bubbleShown(3));
        bubble = Robolectric.buildService(BubbleService.class).create();
        // A newly created service is not stopped and shows the bubble over the home screen again.
        assertFalse(Shadows.shadowOf(bubble.get()).isStoppedBySelf());
        assertTrue(bubbleShown(2));
    }

    @Test
    public void thePagesTheMenuOpensShowAboveItAndEverySwitchCanBeReached() {
        StandIn.tap(activity.findViewById(R.id.quickly_close));
        // The first-run hint is closed before app_menu is tapped.
        StandIn.tap(activity.findViewById(R.id.app_menu));
        View menu = activity.getSupportFragmentManager().findFragmentById(R.id.menu_layout).getView();
        // Each pair is a menu button and a control on the page that button opens.
        int[][] pages = {{R.id.btn_collect, R.id.btn_sleep_time_back}, {R.id.btn_history, R.id.btn_sleep_sets_back},
                {R.id.btn_save_dir, R.id.dir_item_radio}, {R.id.btn_want_a_book, R.id.wantbook_submit}, {R.id.btn_about, R.id.about_back}};
        for (int[] page : pages) {
            StandIn.tap(menu.findViewById(page[0]));
            View control = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(page[1]);
            // StandIn.topmost must return the control itself, which the test takes to mean that
            // the page shows above the menu.
            assertSame(control, StandIn.topmost(control));
            // Pops the page, so the next button is tapped on the bare menu.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        for (int id : new int[] {R.id.sp_headphone_pause, R.id.sp_del_download_with_file, R.id.sp_headphone_control,
                R.id.sp_push_service_control, R.id.sp_buble_control}) {
            CheckBox box = (CheckBox) menu.findViewById(id);
            // Scrolls the checkbox into view first, so switches below the visible part of the menu
            // can also be tapped.
            box.requestRectangleOnScreen(new Rect(0, 0, box.getWidth(), box.getHeight()), true);
            StandIn.tap(box);
            // All five switches start checked here, so a tap that reaches one leaves it unchecked.
            assertFalse(box.isChecked());
        }
    }

    @Test
    public void wantABookSendsItsRequestAndRefusesAnEmptyOne() {
        // The screen is built by its own controller so that it can be recreated further down.
        ActivityController<InitiateFragmentActivity> screen = Robolectric.buildActivity(InitiateFragmentActivity.class).setup();
        activity = screen.get();
        View menu = openMenu();
        menu.findViewById(R.id.btn_want_a_book).performClick();
        idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        page.findViewById(R.id.wantbook_submit).performClick();
        idle();
        // Submitting with an empty book name only shows this toast.
        assertEquals("请先输入您想听的书", ShadowToast.getTextOfLatestToast());
        // The page that a re-created screen restores sends as well.
        screen.recreate();
        // After recreate, the controller holds a new activity, so the page is looked up again in
        // its restored fragment manager.
        activity = screen.get();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) page.findViewById(R.id.wantbook_book_name)).setText("聊斋");
        page.findViewById(R.id.wantbook_submit).performClick();
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Umeng");
        // The request is logged as a Umeng event, with the book name inside its JSON.
        assertTrue(logs.get(logs.size() - 1).msg.contains("{\"我想要的书\":{\"BookName\":\"聊斋\"}}"));
        // Sending a request also leaves the want-a-book page.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WantBookFragment);
    }

    @Test
    public void theUpdateCheckOpensTheMarketOnlyForANewerVersion() {
        View menu = openMenu();
        menu.findViewById(R.id.btn_update).performClick();
        idle();
        // Without a newer version on record, only this toast appears.
        assertEquals("当前已经是最新版本啦", ShadowToast.getTextOfLatestToast());
        // Once this system property reads 2, the test expects the update check to open the market.
        // The property stays set in the JVM afterwards.
        System.setProperty("umeng.LatestVersionCode", "2");
        menu.findViewById(R.id.btn_update).performClick();
        Intent market = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=cc.bridetec.kuqi.cjsge", market.getDataString());
    }

    @Test
    public void theFirstRunHintStaysClosedOnceClosed() {
        assertTrue(shown(R.id.quickly_hint));
        // Closing the hint hides its close button at once.
        activity.findViewById(R.id.quickly_close).performClick();
        assertFalse(shown(R.id.quickly_close));
        // A fresh start must read back the closed state and keep the hint hidden.
        activity = StandIn.startApp(null);
        assertFalse(shown(R.id.quickly_hint));
    }
}
