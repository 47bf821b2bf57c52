package com.mirebex.yqcaibaodian.ui.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Description:网页界面，标题栏加整页网页，不偏移页面；也打开 assets 中的本地玩法页
 * The page, title bar, reload and error view are CPWebViewActivity's.
 */
public class WebViewActivity extends CPWebViewActivity {
    /**
     * Local pages are the html files under src/main/assets, named without ".html".
     */
    private static final String ASSET_PATH = "file:///android_asset/";

    /**
     * An empty title shows the page's own title once it has loaded.
     */
    public static void launch(Activity from, String url, String title) {
        Intent intent = new Intent(from, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(WEB_TITLE, title);
        from.startActivity(intent);
    }

    /**
     * 打开本地玩法页，如 "wf_ssq" 打开 assets/wf_ssq.html，标题取页面标题
     */
    public static void launchLocalHtml(Activity from, String name) {
        launch(from, ASSET_PATH + name + ".html", null);
    }
}
