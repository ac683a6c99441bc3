/*
 * Reads and writes string and long values in one private preferences file named smartlaw, opened
 * through MyApplication.instance, so MyApplication.onCreate must have run first.
 */
package com.example.smartlaw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.smartlaw.MyApplication;

public class PreferencesUtils {
    private static SharedPreferences getPreferences() {
        return MyApplication.instance.getSharedPreferences("smartlaw", Context.MODE_PRIVATE);
    }

    public static String getValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static long getValue(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void setValue(String key, String value) {
        // apply saves to disk in the background, but a getValue right after it already sees the
        // new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void setValue(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
