/*
 * Keeps SDK settings in one private SharedPreferences file named "pnsdk". put and get each choose
 * the typed accessor from the runtime type of the value or default. Writes use apply, so a
 * following get sees the new value at once while the disk write finishes later.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pn.sdk.application.PnApplication;

/**
 * SDK的本地存储（SharedPreferences）
 */
public class PnSP {
    /**
     * Requires PnApplication.mPnApplication to be set before any call; the preferences are looked
     * up again on each call.
     */
    private static SharedPreferences sp() {
        return PnApplication.mPnApplication.getSharedPreferences("pnsdk", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as Float or Double, is stored as its string form, e.g. 1.5f
            // becomes "1.5"; a null value is passed to putString as null.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * 返回值的类型与默认值相同
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default reads a string. A default of another type, such as Float, fails the
        // String cast, and SharedPreferences throws ClassCastException when the stored value has a
        // different type from the default.
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
