/*
 * Shows a match detail page in a web view inside a container with no title bar, and lets the
 * page's back control close it. launch passes the URL with a zero dimenId. loadData hides the
 * native title bar and registers the onBack bridge. loadFinish attaches a click handler that calls
 * onBackClick, which finishes the host activity. overrideUrlLoading and setTitleBarVisible are
 * left empty here.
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

import com.mirebex.yqcaibaodian.ui.common.CPWebViewMyFragment;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

@SuppressLint("ValidFragment")
public class C918BiSaiDetailFragment extends CPWebViewMyFragment {


    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("dimenId", 0);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, C918BiSaiDetailFragment.class, bundle);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        super.loadData();
        viewTitleBar.setVisibility(View.GONE);
        // The script injected in loadFinish reaches this object as window.onBack, so the name must
        // match.
        mWvContent.addJavascriptInterface(new JavaScriptInterface(), "onBack");
    }

    @Override
    protected void loadFinish(WebView webView) {
        super.loadFinish(webView);
        // Matches the first element that has both classes back_a and fcbackIco2; without one, the
        // script throws before setting a handler.
        mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('back_a fcbackIco2')[0];div.onclick=function(){window.onBack.onBackClick()}");
    }

    @Override
    public void overrideUrlLoading(WebView view, String url) {

    }

    @Override
    public void setTitleBarVisible() {

    }

    final class JavaScriptInterface {
        JavaScriptInterface() {

        }

        @JavascriptInterface
        public void onBackClick() {
            // Finishing the host activity closes the detail page entirely.
            getActivity().finish();
        }
    }
}
