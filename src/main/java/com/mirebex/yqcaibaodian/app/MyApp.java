/*
 * Application subclass that, after BaseApp's setup, turns KLog output off and initializes LitePal
 * with the application context.
 */
package com.mirebex.yqcaibaodian.app;

import com.mirebex.yqcaibaodian.app.base.BaseApp;
import com.socks.library.KLog;

import org.litepal.LitePalApplication;

public class MyApp extends BaseApp {
    @Override
    public void onCreate() {
        super.onCreate();
        KLog.init(false);
        LitePalApplication.initialize(getApplicationContext());
    }
}
