/*
 * Compile-time keys and user-facing tip texts sit next to mutable static fields that other code
 * sets while the app runs, such as the supported format, the buffer thresholds and the channel
 * filter. The mutable ones are plain public statics, shared across the whole process with no
 * locking, and the test host resets some of them between tests.
 */
package cc.bridetec.kuqi.cjsge.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys, tips and the values that start-up and playback work out at run time.
 */
public class Constants {
    public static final String TIP_NO_SDCARD = "未检测到SD卡";
    public static final String TIP_NO_SDCARD_INIT = "未检测到SD卡，无法检测播放格式";
    public static final String TIP_NO_SDCARD_PLAY = "未检测到SD卡，无法播放";
    public static final String TIP_NO_SPACE = "存储空间不足";
    public static final String TIP_NO_NETWORD = "网络未连接";
    public static final String TIP_CHECK_NETWORK = "请检查网络连接";
    public static final String TIP_TIMEOUT = "网络连接超时";
    public static final String TIP_NOT_SUPPORT = "不支持此格式";
    public static final String TIP_NO_LOAD_FILE = "无法加载文件";
    public static final String TIP_START_DOWNLOAD = "开始下载";
    public static final String TIP_PLAYING_NONE = "还没有播放内容";
    public static final String TIP_PLAYING_FIRST = "已经是第一集";
    public static final String TIP_PLAYING_END = "已经是最后一集";
    public static final String TIP_CUSTOM_TIME_ILLEGAL_0 = "请输入大于0的分钟数";
    public static final String TIP_CUSTOM_TIME_ILLEGAL_24 = "请输入小于24小时的分钟数";
    public static final String TIP_CANCEL_SLEEP_BEFORE = "将在";
    public static final String TIP_CANCEL_SLEEP_END = "分钟后退出";

    public static final String PUSH_MESSAGE = "push_message";
    public static final String OPEN_DETAIL = "open_detail";
    public static final String PUSH_BOOK = "push_book";
    public static final String PUSH_DAY = "sp_push_day";
    public static final String RUNNING_PUSH = "sp_running_push";
    public static final String START_TIME = "sp_start_time";

    /**
     * Sizes in bytes: 8192 is 8 KiB, and BUFFER_START_LEN is 128 * 1024 = 131072. The three
     * BUFFER_*_LEN longs are not final, so other code can change them at run time.
     */
    public static final int BUFFER_DOWNLOADER_LEN = 8192;
    public static final int PLAY_BUFFER_LEN = 8192;
    public static long BUFFER_START_LEN = 128 * 1024;
    public static long BUFFER_PAUSE_LEN = 20480;
    public static long BUFFER_RESUME_LEN = 200000;
    public static boolean RESTART_APP = true;
    /** Alpha of the night overlay, 0 to 255. */
    public static final int NIGHT_MODE_VALUE = 150;

    /**
     * Empty until set at run time. ToastUtil.getSavedPath falls back to SUPPORT_FORMAT when a task
     * has no format, which is why BrowseTest sets it to mp3 before starting.
     */
    public static String SUPPORT_FORMAT = "";
    public static String SUPPORT_BITRATE = "";
    /** The chapter that the download service is fetching, 0 when none. */
    public static int RID = 0;

    public static boolean IP_AUTHORIZED = true;
    public static String IP_CLIENT_IP = "";
    public static String IP_DOMAIN = "";

    public static String UMENG_CHANNEL_STR = "";
    public static String SP_START_MINS = "sp_start_mills";
    public static int TWO_DAYS_MINS = 0;
    /**
     * The test host sets HAS_FILTER to false and clears FILTER_BOOKS before each test, so every
     * test starts with no channel filter. BrowseTest shows that filter minutes the app can't parse
     * leave HAS_FILTER false.
     */
    public static boolean HAS_FILTER = false;
    public static List<Integer> FILTER_BOOKS = new ArrayList<Integer>();
    public static String[] FILTER_BOOKTEXT = new String[0];
}
