/*
 * Shows a score detail page in a web view inside a container with no title bar, and lets the
 * page's own back control close it. launchbf packs the URL with a zero dimenId. loadData hides the
 * native title bar and registers a script bridge named onBack. After each load, loadFinish wires
 * the page's header-bar-left element to that bridge, and onBackClick finishes the host activity.
 * Links passed to overrideUrlLoading open in a separate CPWebViewActivity.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewMyFragment;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

@SuppressLint("ValidFragment")
public class BiFenDetailFragment extends CPWebViewMyFragment {


    /**
     * The keys are the same strings BiFenFragment uses as URL and DIMEN_ID; a dimenId of 0 names
     * no dimension resource.
     */
    public static void launchbf(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("dimenId", 0);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, BiFenDetailFragment.class, bundle);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        super.loadData();
        viewTitleBar.setVisibility(View.GONE);
        // The injected script in loadFinish reaches this object as window.onBack, so the name must
        // match.
        mWvContent.addJavascriptInterface(new JavaScriptInterface(), "onBack");
    }

    @Override
    protected void loadFinish(WebView webView) {
        super.loadFinish(webView);
        // Only the first element with class header-bar-left gets the handler; if the page has
        // none, the script throws before assigning onclick and nothing is wired.
        mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('header-bar-left')[0];div.onclick=function(){window.onBack.onBackClick()}");
    }

    @Override
    public void overrideUrlLoading(WebView view, String url) {
        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
    }

    @Override
    public void setTitleBarVisible() {

    }

    class JavaScriptInterface {
        JavaScriptInterface() {

        }

        @JavascriptInterface
        public void onBackClick() {
            // Finishing the host activity closes this detail page entirely.
            getActivity().finish();
        }
    }
}
