/*
 * Builds and posts the app's status-bar notifications. showNotification posts the ongoing playing
 * notification under NOTIFICATION_ID; buildNotification gives it the supplied text and a tap that
 * opens InitiateFragmentActivity. updateNotification posts a separate auto-cancelling notice under
 * one of two other ids and removes the other, and cancelAllNotifications clears everything.
 * loadBitmap decodes a resource, with one retry after an OutOfMemoryError.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.view.InitiateFragmentActivity;

public class NotificationHelper {
    /**
     * A fixed id, so each showNotification call replaces the previous playing notification instead
     * of adding another.
     */
    public static final int NOTIFICATION_ID = 67329;

    /**
     * Marked ongoing, so the user cannot swipe it away. With a null or empty str, no content text
     * or ticker is set and only the title shows.
     */
    public static Notification buildNotification(String str) {
        Context context = App.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(2130837507);
        builder.setContentTitle("悦耳有声");
        builder.setOngoing(true);
        if (!StringUtils.isEmpty(str)) {
            builder.setContentText(str);
            builder.setTicker("正在播放: " + str);
        }
        // The large icon is set only when the resource decodes; a null result leaves the builder's
        // default.
        if (loadBitmap(context.getResources(), 2130837506) != null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), 2130837506));
        }
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, InitiateFragmentActivity.class), 0));
        return builder.getNotification();
    }

    /**
     * Returns the decoded bitmap, or null when the decoder returns null or the second attempt also
     * runs out of memory. An OutOfMemoryError is never thrown out of this method.
     */
    public static Bitmap loadBitmap(Resources resources, int i) {
        Bitmap decodeBitmap;
        try {
            decodeBitmap = decodeBitmap(resources, i);
        } catch (OutOfMemoryError e) {
            // Retry once after asking for a garbage collection
            System.gc();
            // Needed for definite assignment: if the retry throws as well, null is what gets
            // returned.
            decodeBitmap = null;
            try {
                decodeBitmap = decodeBitmap(resources, i);
            } catch (OutOfMemoryError e2) {
            }
        }
        return decodeBitmap;
    }

    /**
     * Removes every notification this app has posted, the playing one included. Failures are
     * printed, not thrown.
     */
    public static void cancelAllNotifications(Context context) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * z picks which id is posted and which cancelled: 67331 and 67330 when true, the other way round
     * when false. Exceptions are printed and swallowed.
     */
    public static void updateNotification(Context context, String str, boolean z) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent activity = PendingIntent.getActivity(context, 0, new Intent(), 268435456);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(2130837505);
            builder.setContentTitle("悦耳有声");
            // Auto-cancel removes the notice once the user taps it.
            builder.setAutoCancel(true);
            // The text appears only as the ticker; no content text is set on this notice.
            builder.setTicker(str);
            builder.setContentIntent(activity);
            NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (z) {
                notificationManager2.notify(67331, builder.getNotification());
                notificationManager2.cancel(67330);
                return;
            }
            notificationManager2.notify(67330, builder.getNotification());
            notificationManager2.cancel(67331);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The single decode point, which loadBitmap calls for both the first try and the retry.
     */
    private static Bitmap decodeBitmap(Resources resources, int i) {
        return BitmapFactory.decodeResource(resources, i);
    }

    // Posts the playing notification with the title
    public static void showNotification(String str) {
        // Uses the application context from App, so no Activity is needed. Posting again under
        // NOTIFICATION_ID updates the text in place.
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, buildNotification(str));
    }
}
