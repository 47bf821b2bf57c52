/*
 * Abstract serializable callback that receives the activity, WebView and URL of a redirected load;
 * the fixed serialVersionUID keeps serialized instances compatible.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.app.Activity;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * 处理重定向Url交互
 */

public abstract class OverrideUrlLoadingListener implements Serializable {
    private static final long serialVersionUID = 6227861752447736452L;

    public abstract void OverrideUrlLoading(Activity webListener, WebView webView, String url);

}
