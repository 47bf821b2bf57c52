/*
 * Opens a URL in a FragmentContainerActivity without the container's title bar, and after each
 * page load injects JavaScript that hides certain page elements by class name. launch packs the
 * URL and options into the fragment arguments, and loadFinish runs the scripts after the parent's
 * own handling.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebView9188Fragment extends CPWebViewFragment {
    /**
     * The elevation value is stored under the key dimenId, next to the URL and a flag asking for a
     * title bar.
     */
    public static void launch(Activity context, String url, int elevation) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUseTitleBar", true);
        bundle.putString("url", url);
        bundle.putInt("dimenId", elevation);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(context, WebView9188Fragment.class, bundle);
    }

    @Override
    protected void loadFinish(WebView mWebView) {
        // The parent's finish handling runs before any scripts are injected.
        super.loadFinish(mWebView);
        // 隐藏页面中的部分元素
        String loadJs2= "javascript:function hideFooter2(){var vvv = document.getElementsByClassName('tips clearfix')[0];vvv.style.display='none';}";
        mWebView.loadUrl(loadJs2);
        String loadJs = "javascript:hideFooter2();";
        mWebView.loadUrl(loadJs);

        String loadJs3= "javascript:function hideFooter3(){var vvv = document.getElementsByClassName('p3')[0];vvv.style.display='none';}";
        mWebView.loadUrl(loadJs3);
        String loadJs6 = "javascript:hideFooter3();";
        mWebView.loadUrl(loadJs6);

        String loadJs4= "javascript:function hideFooter4(){var articleSection = document.getElementsByClassName('articleSection')[0];articleSection.style.display='none';}";
        mWebView.loadUrl(loadJs4);
        String loadJs7 = "javascript:hideFooter4();";
        mWebView.loadUrl(loadJs7);

        // Index 1 hides the second element with class articleSection; index 0 in the script before
        // it hides the first.
        String loadJs5= "javascript:function hideFooter5(){var articleSection = document.getElementsByClassName('articleSection')[1];articleSection.style.display='none';}";
        mWebView.loadUrl(loadJs5);
        String loadJs8 = "javascript:hideFooter5();";
        mWebView.loadUrl(loadJs8);

        String loadJs9= "javascript:function hideFooter6(){var articleSection = document.getElementsByClassName('biaotiBox')[0];articleSection.style.display='none';}";
        mWebView.loadUrl(loadJs9);
        String loadJs10 = "javascript:hideFooter6();";
        mWebView.loadUrl(loadJs10);
    }
}
