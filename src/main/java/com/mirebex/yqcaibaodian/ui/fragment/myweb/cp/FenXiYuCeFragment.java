/*
 * Shows a fixed forecast web page in a WebView and reshapes it with injected JavaScript. The URL,
 * title and header offset travel in the argument bundle, filled by the no-argument constructor or
 * by launch. loadData reads them, configures the WebView, starts the load and calls initListener
 * to install the clients. The page client sets isPageOk after the first accepted page, and
 * shouldOverrideUrlLoading reads it to send later links to FenXiYuCeDetailFragment or to outside
 * apps. mTimer is shared between onPageFinished, which restarts it, and onDestroy, which cancels
 * it.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class FenXiYuCeFragment extends BaseFragment {

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * Argument keys: the start URL, the title text, and a dimension resource id used as the upward
     * page offset.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * False until onPageFinished accepts a page; before then every navigation, redirects included,
     * loads in place.
     */
    boolean isPageOk = false;
    /**
     * Repeats the page rewrites after each accepted page. It is replaced on each onPageFinished
     * and cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * The default arguments use the marker title NewCPWebViewMyFragment, which setNavBarTitle
     * recognises so that it leaves the host's navigation bar alone. launch passes a real display
     * title instead.
     */
    public FenXiYuCeFragment(){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.lottery-site.example/#/forecast");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y28);
        setArguments(bundle);
    }

    /**
     * Opens the fragment inside FragmentContainerActivity with the same URL and offset as the
     * constructor but with a visible title.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.lottery-site.example/#/forecast");
        bundle.putString(WEB_TITLE, "分析预测");
        bundle.putInt(DIMEN_ID, R.dimen.y28);
        FragmentContainerActivity.getInstance().launch(from, FenXiYuCeFragment.class, bundle);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: all work here is driven by WebView callbacks.
        return null;
    }

    @RequiresApi(api = 21)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            // A non-empty title hides the in-layout title bar and moves the title to the host's
            // navigation bar.
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // Shift the page up by the configured dimension to hide the page's own header
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the dimension, so if the resource resolves to 28
            // px the WebView starts 28 px above its parent. Without DIMEN_ID, getInt yields 0,
            // getDimension throws, and the catch keeps the layout's own parameters.
            layoutParam.setMargins(0, (int)(0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This cache mode is overwritten below by LOAD_DEFAULT, which is the mode in effect when
        // the page loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The cache path is set only while attached to an activity. getDir creates the app-private
        // "cache" directory if it is absent.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets an HTTPS page load some HTTP resources. The setting is applied only above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Below KitKat image loading starts off and onPageFinished turns it on, so text renders
        // before images.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads are not handled in the WebView but handed to another app.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        // mUrl is kept so the reload action can reload it and shouldOverrideUrlLoading can compare
        // against it.
        mWvContent.loadUrl(mUrl);

        initListener();

        // The reload view loads the start URL again, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * The check uses the webTitle field, not the title argument, so the marker title from the
     * no-argument constructor suppresses every call. The host must also be a
     * FragmentContainerActivity, or nothing happens.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    /**
     * Turns a download into an ACTION_VIEW intent on its URL. When no app can open it, a failure
     * toast is shown instead of the exception escaping.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    /**
     * Installs the page client, the chrome client and the back-key handler. It is called once from
     * loadData, after the first loadUrl.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, in-place navigations included, so the loading state
                // covers each new page until onPageFinished or an error replaces it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean flag = false;
                // Until the first page has loaded (redirects included), any URL loads in place.
                // After that an exact string match with the starting URL, hash route included, is
                // the only URL allowed to load in place. Returning true stops the WebView from
                // loading every other URL.
                if (isPageOk && !url.equals(mUrl)) {
                    flag = true;
                    // Web links open in a new FenXiYuCeDetailFragment screen; other schemes go to
                    // an outside app.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        FenXiYuCeDetailFragment.launch(getActivity(), url);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Clearing the component and selector, together with the BROWSABLE
                            // category, limits the match to activities that accept browsable
                            // links. Returning true leaves the page where it was.
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                }
                return flag;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Turns on the image loading that was deferred for older versions. Once it is on,
                // later pages skip this step.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Each of these counts as a failed page and shows the empty state: a null title, a
                // title starting with one of the error phrases, the SSL failure title, or a title
                // found inside the URL. In that case isPageOk keeps its previous value.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                        || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // Without a configured title, the page's own title fills the title bar, which
                    // is made visible again.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Re-apply the page tweaks repeatedly while the page content keeps loading
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    // Ticks every 500 ms for 10 s, about 20 passes, so headings and tabs that
                    // render after onPageFinished are still rewritten. onFinish does nothing.
                    mTimer = new CountDownTimer(10 * 1000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Defines hideFooter1 to rewrite each h2 in the first 'yuceList
                            // listDivView' element. Text after '竞彩' is kept: in '今日竞彩足球' the
                            // phrase sits at index 2, so substring(4) leaves '足球'. A heading
                            // containing '足彩' instead becomes '胜负彩'.
                            view.loadUrl("javascript:function hideFooter1(){var h2s = document.getElementsByClassName('yuceList listDivView')[0].getElementsByTagName('h2');" +
                                    "for(var i=0;i<h2s.length;i++){var n=h2s[i].innerText.indexOf('竞彩');if(n!=-1){h2s[i].innerHTML=h2s[i].innerText.substring(n+2);}else if(h2s[i].innerText.indexOf('足彩')!=-1){" +
                                    "h2s[i].innerHTML='胜负彩';}}}");
                            view.loadUrl("javascript:hideFooter1();");
                            // Each definition replaces the previous hideFooter1, so every define
                            // must be followed by its own call before the next define. This one
                            // hides the first 'am-tabs-bar'; if that element does not exist yet,
                            // the script throws and the next tick tries again.
                            view.loadUrl("javascript:function hideFooter1(){var bar = document.getElementsByClassName('am-tabs-bar')[0];bar.style.display='none';}");
                            view.loadUrl("javascript:hideFooter1();");
                            // Hides the first inactive tab pane in the same way.
                            view.loadUrl("javascript:function hideFooter1(){var bar = document.getElementsByClassName('am-tabs-tabpane am-tabs-tabpane-inactive')[0];bar.style.display='none';}");
                            view.loadUrl("javascript:hideFooter1();");
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    mTimer.start();
                    // The same three rewrites run once here directly, without waiting for the
                    // timer.
                    view.loadUrl("javascript:function hideFooter1(){var h2s = document.getElementsByClassName('yuceList listDivView')[0].getElementsByTagName('h2');" +
                            "for(var i=0;i<h2s.length;i++){var n=h2s[i].innerText.indexOf('竞彩');if(n!=-1){h2s[i].innerHTML=h2s[i].innerText.substring(n+2);}else if(h2s[i].innerText.indexOf('足彩')!=-1){" +
                            "h2s[i].innerHTML='胜负彩';}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var bar = document.getElementsByClassName('am-tabs-bar')[0];bar.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var bar = document.getElementsByClassName('am-tabs-tabpane am-tabs-tabpane-inactive')[0];bar.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // From here on, shouldOverrideUrlLoading intercepts every URL other than mUrl.
                    isPageOk = true;
                    // Hook for subclasses; empty here.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure shows the empty state. Failed images or scripts leave
                // the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        // Back goes through the WebView's history first, and returning true consumes the key. Once
        // no history is left, false lets the activity handle back.
        mWvContent.setOnKeyListener((view, keyCode, event) -> {
            boolean flag = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {    //  表示按返回键
                // Webview的回退
                mWvContent.goBack();
                flag = true;
            }
            return flag;
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from calling loadUrl on a WebView whose fragment is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The back icon closes the whole host activity, not just a step of WebView history.
        getActivity().finish();
    }

}
