package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a Umeng analytics entry point that is not served here: records the screen that
 * called it in the Android log under the tag "Umeng".
 */
public class a_2 {
    public static void c(Context context) {
        Log.i(MobclickAgent.TAG, "page " + context.getClass().getSimpleName());
    }
}
