package cc.bridetec.kuqi.cjsge.util;

import android.app.Activity;

/**
 * Text about the app for the screens.
 */
public class ActivityUtil {
    /** The app's name and version. */
    public static String getInfoText(Activity activity) {
        return activity.getString(activity.getApplicationInfo().labelRes) + " " + AppConfig.VERSION_NAME;
    }
}
