package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback service, which is not served here: the calls are written to the
 * Android log under the tag "Umeng", and no feedback screen opens.
 */
public class UMFeedbackService {
    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.i("Umeng", "feedback notification " + type);
    }

    public static void openUmengFeedbackSDK(Context context) {
        Log.i("Umeng", "feedback open");
    }
}
