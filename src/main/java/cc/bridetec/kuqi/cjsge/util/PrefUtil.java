/*
 * Every read and write goes through the default SharedPreferences of the application context,
 * fetched again on each call. The overloaded get and put methods only forward to the typed ones.
 * Each write opens its own editor and commits synchronously, so several puts in a row make several
 * disk writes on the calling thread.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cc.bridetec.kuqi.cjsge.App;

/**
 * The app's settings, kept in the default shared preferences.
 */
public class PrefUtil {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    /**
     * A missing key reads as the empty string, so callers can't tell an absent key from a stored
     * empty value.
     */
    public static String get(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static boolean get(String key, boolean def) {
        return getBoolean(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int get(String key, int def) {
        return getInt(key, def);
    }

    /**
     * SharedPreferences throws ClassCastException when a key was stored with a different type.
     */
    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
