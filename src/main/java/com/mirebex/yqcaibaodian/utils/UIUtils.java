/*
 * Small static helpers. Toasts and string lookups use the application Context from BaseApp, so
 * callers pass none; the version name is read through the package manager of the Context given.
 */
package com.mirebex.yqcaibaodian.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.mirebex.yqcaibaodian.app.base.BaseApp;

/**
 * Toasts, strings and the version name, on the application Context.
 */
public class UIUtils {

    public static void showToast(String msg) {
        Toast.makeText(BaseApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static String getString(int resId) {
        return BaseApp.getContext().getString(resId);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find this package, the caller gets an empty string
            // instead of an exception.
            return "";
        }
    }
}
