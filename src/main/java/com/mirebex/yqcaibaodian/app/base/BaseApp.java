package com.mirebex.yqcaibaodian.app.base;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the application Context for the static helpers that take none.
 */
public class BaseApp extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
