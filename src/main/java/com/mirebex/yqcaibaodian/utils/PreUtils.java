/*
 * Reads and writes booleans in the private "config" preferences file, which is fetched afresh on
 * each call.
 */
package com.mirebex.yqcaibaodian.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirebex.yqcaibaodian.app.base.BaseApp;

/**
 * Small settings kept in the app's SharedPreferences, on the application Context.
 */
public class PreUtils {

    private static final String NAME = "config";

    private static SharedPreferences getSp() {
        // BaseApp.onCreate must have run first, since the Context comes from it.
        return BaseApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the next get sees the new value at once.
        getSp().edit().putBoolean(key, value).apply();
    }
}
