/*
 * Thin wrappers over android.util.Log. The tag-and-message methods log under the caller's tag at
 * the level their names give. The Throwable overloads use the fixed TAG, with log at warning level
 * and error at error level.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.util.Log;

/**
 * The app's log, written to the Android log under the caller's tag.
 */
public class Logger {
    private static final String TAG = "kuqi";

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs at info level, the same as info. Only the Throwable overload of log uses warning level.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    public static void error(Throwable e) {
        Log.e(TAG, "", e);
    }
}
