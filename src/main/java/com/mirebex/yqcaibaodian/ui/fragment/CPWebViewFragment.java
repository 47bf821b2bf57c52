/*
 * Variant of the common CPWebViewFragment whose loadFinish hook injects a script that hides
 * footer, notice and game elements on each finished page.
 */
package com.mirebex.yqcaibaodian.ui.fragment;

import android.annotation.SuppressLint;
import android.webkit.WebView;


@SuppressLint("ValidFragment")
public class CPWebViewFragment extends com.mirebex.yqcaibaodian.ui.common.CPWebViewFragment {

    public CPWebViewFragment() {
    }

    public CPWebViewFragment(String url, int dimenId) {
        // The url and the dimension id go unchanged to the parent class.
        super(url, dimenId);
    }

    @Override
    protected void loadFinish(WebView webView) {
        // The class string 'footer tac' matches only elements that have both classes. The
        // tzds_game lookup comes last, so a page without that element still gets the earlier
        // hides.
        webView.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var footer = document.getElementsByClassName('footer tac')[0];if(footer){footer.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
        webView.loadUrl("javascript:hideFooter();");
    }

}
