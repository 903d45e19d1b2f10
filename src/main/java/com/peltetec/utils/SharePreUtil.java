/*
 * Single access point to the app's private preferences file, reading and writing string values
 * through the application instance.
 */
package com.peltetec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltetec.CloudsMoveApplication;

/**
 * SharedPreferences存取
 */
public class SharePreUtil {
    private static final SharePreUtil INSTANCE = new SharePreUtil();

    public static SharePreUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Looked up on every call through the application instance, so that instance must exist
        // before any call.
        return CloudsMoveApplication.instance.getSharedPreferences("clouds_move", Context.MODE_PRIVATE);
    }

    /** value 为 null 时删除该键 */
    public void putString(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Returns null for a key that was never stored.
        return prefs().getString(key, null);
    }
}
