/*
 * Fills static fields with the device id and package version facts, and owns the one folder
 * manager that the rest of the app reaches through getDirManager. init must run before anything
 * reads these fields, which stay empty or zero until then. If the package lookup throws, the
 * exception is logged and the fields it had not yet set keep their old values, while the device id
 * and the folders are still set up.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import cc.bridetec.kuqi.cjsge.storage.DefaultDirProvider;
import cc.bridetec.kuqi.cjsge.storage.DirManager;

/**
 * Device and version facts, read once at start-up, and the app's folders.
 */
public class AppConfig {
    /** The app's folder under external storage. */
    public static final String APP_DIR = "KuqiBook";
    /** The key that the link request's query is encrypted with. */
    public static final byte[] SECRET_KEY = "kuqi-audiobook-link".getBytes();
    public static final int SECRET_KEY_LENGTH = SECRET_KEY.length;
    public static String DEVICE_ID = "";
    public static String VERSION_CODE = "";
    public static int VERSION_NUM_CODE = 0;
    public static String VERSION_NAME = "";
    public static String INSTALL_SOURCE = "";
    private static DirManager dirManager;

    public static void init(Context context) {
        DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_NUM_CODE = info.versionCode;
            VERSION_CODE = String.valueOf(info.versionCode);
            VERSION_NAME = info.versionName;
            INSTALL_SOURCE = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            Logger.error(e);
        }
        // Clearing the field makes the next getDirManager call build and init a fresh manager, so
        // a repeated init (StandIn.start calls it for every test) rebuilds the folders.
        dirManager = null;
        getDirManager();
    }

    /** The folders, created on first use. */
    public static synchronized DirManager getDirManager() {
        // Synchronized so that threads racing on first use build only one manager.
        if (dirManager == null) {
            dirManager = new DirManager(new DefaultDirProvider(APP_DIR));
            dirManager.init();
        }
        return dirManager;
    }
}
