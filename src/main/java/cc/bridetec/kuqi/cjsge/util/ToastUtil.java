package cc.bridetec.kuqi.cjsge.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cc.bridetec.kuqi.cjsge.App;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.storage.DirType;

import java.io.File;

/**
 * Toasts, the external storage checks, time formatting and the soft keyboard.
 */
public class ToastUtil {
    /** Shows the text on the main thread, from whatever thread calls. */
    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free megabytes on external storage. */
    public static long getAvailableSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /** Milliseconds as minutes and seconds, "mm:ss". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The parameters that every request to the content server carries. */
    public static String getBaseParams() {
        return "user=" + AppConfig.DEVICE_ID + "&prod=" + AppConfig.VERSION_NAME + "&source=" + Constants.UMENG_CHANNEL_STR;
    }

    /** The content server's URL for a query. */
    public static String buildUrl(String query) {
        return "http://mobi.zenrevik.cn/mobi.s?" + query;
    }

    /** The cache file of chapter rid in the format. */
    public static String getCachePath(String rid, String format) {
        return AppConfig.getDirManager().getDirPath(DirType.CACHE) + File.separator + rid + "." + format;
    }

    /**
     * Where a download task's file goes: a folder per album in the download folder that the user
     * chose (save_dir), else in the app's download folder.
     */
    public static String getSavedPath(DownloadTask task) {
        String dir = PrefUtil.getString("save_dir", "");
        if (StringUtils.isEmpty(dir)) {
            dir = AppConfig.getDirManager().getDirPath(DirType.DOWNLOAD);
        }
        String format = StringUtils.isEmpty(task.format) ? Constants.SUPPORT_FORMAT : task.format;
        return dir + File.separator + (StringUtils.isEmpty(task.albumName) ? String.valueOf(task.tid) : task.albumName)
                + File.separator + task.name.replace(File.separatorChar, '_') + "." + format;
    }

    /** getSavedPath, with its album folder made. */
    public static String createSavePath(DownloadTask task) {
        String path = getSavedPath(task);
        new File(path).getParentFile().mkdirs();
        return path;
    }

    /** Bug reports go out only while a network is up. */
    public static boolean shouldReport() {
        return NetworkUtil.isNetworkAvailable();
    }
}
