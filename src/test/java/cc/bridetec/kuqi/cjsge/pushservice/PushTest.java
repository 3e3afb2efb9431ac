/*
 * Tests the push side of the app. MessageService.checkAndPush must post a notification for an
 * updated favourite and nothing otherwise, the PushScheduler thread must end with its service, and
 * BootReciever must start the service only when the push setting is on. The service used by most
 * tests is built without onCreate, so they drive its check directly. Only the scheduler test goes
 * through create and destroy.
 */
package cc.bridetec.kuqi.cjsge.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cc.bridetec.kuqi.cjsge.StandIn;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private MessageService service;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Calling get() without create() returns the service instance without running onCreate.
        service = Robolectric.buildService(MessageService.class).get();
    }

    /**
     * Returns every notification posted through the system NotificationManager so far.
     */
    private List<Notification> posted() {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void anUpdatedFavouriteIsPushedAndItsTapOpensTheBook() {
        BookModel known = StandIn.book(101, "三国演义");
        // A stored count of 10 is what marks this favourite as updated. The next test stores 12
        // and expects no push.
        known.count = 10;
        PlayHistoryStore.addFavorite(known);
        service.checkAndPush();
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        // The tap's PendingIntent is unwrapped to the Intent it would send. Its extras must ask to
        // open the detail of book 101.
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Constants.OPEN_DETAIL, tap.getStringExtra(Constants.PUSH_MESSAGE));
        assertEquals(101, ((BookModel) tap.getSerializableExtra(Constants.PUSH_BOOK)).id);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Umeng");
        // The push is also reported as an event under the Umeng log tag, and only the latest entry
        // is checked.
        assertTrue(logs.get(logs.size() - 1).msg.contains("PushNotification"));
    }

    @Test
    public void nothingIsPushedWhenNothingChanged() {
        BookModel known = StandIn.book(101, "三国演义");
        known.count = 12;
        PlayHistoryStore.addFavorite(known);
        service.checkAndPush();
        // Runs queued main-thread work, so a notification posted later through the looper would
        // still be counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void aDestroyedServiceEndsItsScheduler() throws Exception {
        // Takes a snapshot of live threads, so the scheduler started by create() can be picked out
        // as a new PushScheduler thread.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        org.robolectric.android.controller.ServiceController<MessageService> push = Robolectric.buildService(MessageService.class).create();
        Thread scheduler = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PushScheduler && !before.contains(thread)) {
                scheduler = thread;
            }
        }
        // As on a device, the service is destroyed while its scheduler sleeps.
        for (long end = System.currentTimeMillis() + 5000; scheduler.getState() != Thread.State.TIMED_WAITING
                && System.currentTimeMillis() < end; ) {
            // Polls every 10 ms, for at most 5 seconds, until the scheduler is in a timed wait, so
            // that destroy reaches it mid-sleep.
            Thread.sleep(10);
        }
        push.destroy();
        // Waits at most 5 seconds; a scheduler still alive after that fails the test.
        scheduler.join(5000);
        assertFalse(scheduler.isAlive());
    }

    @Test
    public void bootStartsThePushServiceOnlyWhenPushIsOn() {
        BootReciever receiver = new BootReciever();
        // With RUNNING_PUSH false, a boot broadcast must start no service.
        PrefUtil.putBoolean(Constants.RUNNING_PUSH, false);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        PrefUtil.putBoolean("sp_push_service_control", true);
        // After a shutdown broadcast with the push switch on, RUNNING_PUSH reads true, and the
        // following boot starts MessageService.
        receiver.onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(PrefUtil.getBoolean(Constants.RUNNING_PUSH, false));
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MessageService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Starting the service on boot posts no notification by itself.
        assertFalse(posted().size() > 0);
    }
}
