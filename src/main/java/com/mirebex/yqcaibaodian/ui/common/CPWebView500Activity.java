/*
 * Shows a web page inside FragmentContainerActivity without a container title bar. Once the page
 * has loaded, it hides the share block, author, detail and comment sections and footer by
 * injecting JavaScript.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 显示网页详情，加载完成后隐藏分享、作者、评论和页脚等元素
 */
public class CPWebView500Activity extends CPWebViewFragment {

    /**
     * Packs the URL, dimenId and isUseTitleBar=true into the bundle, then starts the NoTitleBar
     * container hosting this class.
     */
    public static void launch(Activity activity, String url, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUseTitleBar", true);
        bundle.putString("url", url);
        bundle.putInt("dimenId", dimenId);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, CPWebView500Activity.class, bundle);
    }

    @Override
    protected void loadFinish(WebView mWebView) {
        // The superclass's load-finished handling runs before any page elements are hidden.
        super.loadFinish(mWebView);
        // Each pair of calls defines a function and then calls it. Reusing the name hideFooter4 at
        // the next pair redefines it, so each call runs the definition just before it. Every
        // lookup uses a fixed id or class index; if that element is absent, that one script fails
        // and the element simply stays in the page.
        mWebView.loadUrl("javascript:function hideFooter4(){var vvv  = document.getElementById('ui-share');vvv.style.display='none';}");
        mWebView.loadUrl("javascript:hideFooter4();");

        mWebView.loadUrl("javascript:function hideFooter4(){var vvv  = document.getElementsByClassName('author')[0];vvv.style.display='none';}");
        mWebView.loadUrl("javascript:hideFooter4();");

        mWebView.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('detail-bg mt10')[0];vvv.style.display='none';}");
        mWebView.loadUrl("javascript:hideFooter5();");


        // Indexes 0 and 1 of this class hide the first two comment sections in turn.
        mWebView.loadUrl("javascript:function hideFooter3(){var vvv = document.getElementsByClassName('detail-bg mt10 comment')[0];vvv.style.display='none';}");
        mWebView.loadUrl("javascript:hideFooter3();");

        mWebView.loadUrl("javascript:function hideFooter6(){var vvv = document.getElementsByClassName('detail-bg mt10 comment')[1];vvv.style.display='none';}");
        mWebView.loadUrl("javascript:hideFooter6();");

        // Only the first element with class footer is hidden.
        mWebView.loadUrl("javascript:function hideFooter7(){var vvv = document.getElementsByClassName('footer')[0];vvv.style.display='none';}");
        mWebView.loadUrl("javascript:hideFooter7();");
    }
}
