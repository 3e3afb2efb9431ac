package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent, which is not served here. Every call is written to the
 * Android log under the tag "Umeng", where a run reads what analytics received. Online config
 * values come from system properties named "umeng.KEY"; none is set by default.
 */
public class MobclickAgent {
    static final String TAG = "Umeng";

    public static String getConfigParams(Context context, String key) {
        return System.getProperty("umeng." + key);
    }

    public static void setSessionContinueMillis(long millis) {
        Log.i(TAG, "session continue " + millis);
    }

    /** Session pause. */
    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** Session resume. */
    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** Starts error reporting for the process. */
    public static void onError(Context context) {
        Log.i(TAG, "init");
    }

    /** Flushes what is queued, before the process ends. */
    public static void onKillProcess(Context context) {
        Log.i(TAG, "flush");
    }

    /** Error report. */
    public static void reportError(Context context, String error) {
        Log.i(TAG, "error " + error);
    }

    /** Event. */
    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    /** Event with a value. */
    public static void onEvent(Context context, String event, String value) {
        Log.i(TAG, "event " + event + " " + value);
    }
}
