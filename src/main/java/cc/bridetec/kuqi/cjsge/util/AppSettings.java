package cc.bridetec.kuqi.cjsge.util;

import android.support.v4.app.FragmentActivity;

/**
 * What the app's screens and services share while the process lives.
 */
public class AppSettings {
    public static FragmentActivity MainActivity;
    public static boolean isAppActivityOpened = false;
    public static boolean isFirstClickPlayBtn = false;
    public static boolean IS_BUBBLE_FIRST = false;
    public static boolean IS_CLICK_BOOKDETAIL_DOWNLOAD = false;
    public static boolean PLAY_MOBILE_TIP = false;
    public static boolean SEND_HEADSET_MSG = false;
    public static boolean SEARCH_RESULT_CLOSED = false;
    public static boolean VIEW_PLAYING_SHOWED = false;
    public static boolean VIEW_LIST_SHOWED = false;
    public static boolean VIEW_MENU_SHOWED = false;
    /** Levels of the folder browser on the back stack. */
    public static int SUB_FILE_COUNT = 0;
    /** Sleep after this many chapters, -1 when off; SLEEP_SETS_COUNT counts those played. */
    public static int SLEEP_SETS_MODE = -1;
    public static int SLEEP_SETS_COUNT = 0;
    /** Sleep timer choice, -1 when off; SLEEP_TIME_COUNT is the minutes left. */
    public static int SLEEP_TIME_MODE = -1;
    public static int SLEEP_TIME_COUNT = 0;
    public static int SLEEP_CUSTOM_MINS = -1;
}
