/*
 * Wraps the SDK's private SharedPreferences file with typed getters and setters. Each call looks
 * up the SDK's current context afresh, so values become reachable as soon as a context is set;
 * until then reads return the caller's default and writes are lost silently.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import sdk.solarengine.SdkContext;

/**
 * The SDK's stored values: SharedPreferences of the SDK's context. Before the SDK has a context,
 * reads give the default and writes are dropped.
 */
public final class LocalStore {

    /**
     * The preferences file name; changing it would leave values stored under the old name unread.
     */
    public static final String NAME = "analytics_sdk";

    private LocalStore() {
    }

    private static SharedPreferences prefs() {
        Context context = SdkContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getString(key, def);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // commit writes synchronously on the calling thread and its boolean result is ignored,
            // so a failed write goes unreported.
            prefs.edit().putString(key, value).commit();
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = prefs();
        // A stored value of another type under the same key makes the SharedPreferences getter
        // throw ClassCastException.
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    public static int getInt(String key, int def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).commit();
        }
    }

    public static long getLong(String key, long def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getLong(key, def);
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).commit();
        }
    }
}
