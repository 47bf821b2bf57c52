/*
 * Shows a web page full screen and keeps running scripts that hide chosen parts of that page. The
 * argument bundle carries a URL, a title and a dimension resource; loadData reads them, configures
 * the WebView, loads the URL and calls initListener to install the clients. The WebViewClient
 * shares mHideTimer across page loads: onPageStarted restarts it and onDestroy cancels it.
 * onPageFinished picks the title and switches mStateView to content or empty, and a download
 * listener hands download URLs to another app.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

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
import android.view.View;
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

/**
 * 加载网页并隐藏部分页面元素的 web view
 */
@SuppressLint("ValidFragment")
public class ShiYunDaoDetailFragment extends BaseFragment {

    /**
     * These fields are filled by ShiYunDaoDetailFragment$$ViewBinder.bind and nulled by its
     * unbind, so they are only valid between those two calls.
     */
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    /**
     * Although declared as a TextView, this is the layoutReload view; clicking it reloads mUrl.
     */
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    /**
     * Protected so that subclasses can reach the page from loadFinish.
     */
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * An empty value means the page's own title fills mTvTitle in onPageFinished; a non-empty
     * value is shown instead of it.
     */
    private String webTitle;
    /**
     * Holds the starting URL, so the reload button returns to the first page rather than the one
     * the user navigated to.
     */
    private String mUrl;
    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * At most one hide run is active: onPageStarted cancels the old timer before making a new one,
     * and onDestroy cancels and clears it.
     */
    private CountDownTimer mHideTimer;


    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Names a dimension resource whose pixel size becomes a negative top margin on the WebView,
     * pulling the page up by that amount.
     */
    public static final String DIMEN_ID = "dimenId";

    /**
     * Presets a default URL, the marker title that setNavBarTitle skips, and the y46 offset.
     * Because the marker is non-empty, loadData hides the in-page title bar, and the host's title
     * is left untouched.
     */
    public ShiYunDaoDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * The empty title keeps the in-page title bar and lets the page title fill it. The y1 offset
     * shifts the page up only slightly, and the container is opened without its own title bar.
     */
    public static void launch(Activity from,
                              String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y1);

        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from,ShiYunDaoDetailFragment.class,bundle);
    }

    /**
     * No presenter is used; everything here is driven by the WebView callbacks.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void loadData() {
        // Only the back button and title stay visible in the bar. The progress bar stays hidden
        // because mStateView handles loading.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the bar stays and is filled later from the page; otherwise the bar
        // is hidden and the fixed title goes to the host through setNavBarTitle.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // getDimension returns pixels, so with y46 the top margin is minus that pixel count.
            // If DIMEN_ID is missing, getInt gives 0, getDimension(0) throws, the catch swallows
            // it, and the WebView keeps its layout params.
            layoutParam.setMargins(0, 0 - (int) getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)), 0, 0);

            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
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
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB application cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath;
        // The cache path needs a Context, so it is only set while the fragment is attached to an
        // activity.
        if (getActivity() != null) {
            appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE set above, so the WebView ends up using normal caching.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Lets http resources load inside https pages.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //延时加载图片
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();

        //自动加载图片
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 images load on their own once the network block is lifted. Below 19 this
            // stays off until onPageFinished.
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // 设置下载监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        // The page loads from the argument URL; a null URL is passed to loadUrl as it is.
        mWvContent.loadUrl(mUrl);
        // initListener installs the clients that start the hide timer and drive mStateView for
        // this and every later load.
        initListener();

        // The listener reads mUrl when clicked, so a reload always goes back to the argument URL.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));

    }

    private void setNavBarTitle(String title) {
        // The marker title set by the no-argument constructor leaves the host's title alone. Any
        // other title is sent only when the host is a FragmentContainerActivity.
        if ("NewCPWebViewMyFragment".equals(webTitle)) {
        } else {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        // 启动javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);

        // Every page load, including links followed inside the WebView, passes through this
        // client, so the hiding applies to each page and not just the first one.
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start cancels any earlier run and begins a new 10 s run, ticking every 500 ms. That gives about
                // 20 passes, so elements are hidden as soon as they appear rather than after the
                // whole page is done.
                mStateView.showLoading();

                // 加载期间反复执行脚本, 隐藏页面元素
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Each snippet defines a global hideFooter1 and calls it at once, so every call
                // runs the definition just loaded. A lookup that finds no element throws inside
                // that javascript: URL only, and the later snippets still run.
                mHideTimer = new CountDownTimer(10000, 500) {
                    public void onTick(long millisUntilFinished) {
                        // This selector list is repeated in onPageFinished; a change to what gets
                        // hidden has to be made in both places.
                        String js = "function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");

                        js = "function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        // 首页
                        js = "function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        // div 首页
                        js = "function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        // 隐藏所有 iframe
                        js = "function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");

                        js = "function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");

                        // Index 1 is the second element with class list_box, so both of the first
                        // two are hidden by this pair and the one before it.
                        js = "function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");

                        js = "function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        js = "function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        js = "function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        // 隐藏含“星座网”的 span
                        js = "function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        js = "function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");

                        // 屏蔽掉原网站底部#NAV2_BOX
                        js = "function hideFooter1(){document.getElementById('NAV2_BOX').style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");

                        js = "function hideFooter1(){document.getElementsByClassName('syd_foot')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        js = "function hideFooter1(){document.getElementsByClassName('syd_foot index')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                        js = "function hideFooter1(){document.getElementsByClassName('syd_meau')[0].style.display" +
                                "='none';}";
                        view.loadUrl("javascript:" + js);
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    // After 10 s the timer stops. Content that appears later is only handled by
                    // the single pass in onPageFinished.
                    public void onFinish() {
                    }

                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading this address. The match is exact,
                // so the same address with a path, a query or another scheme still loads.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    // 拦截该地址, 不进行加载
                    return true;
                }
                // The base WebViewClient returns false here, so every other URL is loaded by the
                // WebView itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Below API 19, automatic image loading was turned off in loadData; it is switched
                // on here once the page is done.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    // The title is cut at the first dash, so "Daily fortune - Site" becomes "Daily
                    // fortune " with its trailing space kept.
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, or one that reads like a browser or server error page, sends the
                // screen to the empty state and skips the hide pass.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开")&&!title.contains("525: SSL handshake failed")) {
                    if (title.contains("走势图带连线")) {
                        // A title such as "X走势图带连线" is cut to "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        // The bar hidden in loadData is only shown again here, when no fixed title
                        // was given.
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // This final pass repeats the timer's list, so anything still showing when
                    // loading ends is hidden once more.
                    String js = "function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    js = "function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    // 首页
                    js = "function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    // div 首页
                    js = "function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    // 隐藏所有 iframe
                    js = "function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    js = "function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    js = "function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    js = "function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    js = "function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    js = "function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    // 隐藏含“星座网”的 span
                    js = "function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    js = "function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    // 隐藏第一个含 meiguoshenpo.com 的段落
                    js = "function hideFooter1(){var ps = document.getElementsByTagName('p');for(var i=0;i<ps.length;i++){if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){ps[i].style.display='none';break;}}}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    // 屏蔽掉原网站底部#NAV2_BOX
                    js = "function hideFooter1(){document.getElementById('NAV2_BOX').style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    js = "function hideFooter1(){document.getElementsByClassName('syd_foot index')[0].style.display" +
                                    "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    js = "function hideFooter1(){document.getElementsByClassName('syd_meau')[0].style.display" +
                            "='none';}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");
                    js = "function hideFooter1(){6666666666}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    js = "function hideFooter1(){6666666666}";
                    view.loadUrl("javascript:" + js);
                    view.loadUrl("javascript:hideFooter1();");

                    // Subclasses get loadFinish only for pages that passed the title checks, after
                    // the hide pass and before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    // Error-page titles land here, alongside main-frame errors from
                    // onReceivedError.
                    mStateView.showEmpty();
                }
            }

            // Only a main-frame error sends the whole screen to the empty state; a failed image or
            // script on an otherwise loaded page does not.
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }

            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                // This lifts the image block set in loadData. If 100 is reported more than once,
                // the block is just cleared again.
                if (newProgress == 100) {
                    // 延时加载图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView webView) {
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps pending ticks from calling loadUrl on a WebView whose fragment is
        // being destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity rather than going back in the page's history.
        getActivity().finish();
    }


    /**
     * 设置下载监听
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to another app. If none can handle the URL, startActivity
            // throws ActivityNotFoundException, which is caught and the download is dropped.
            Uri uri = Uri.parse(url);
            // The download URL is opened with ACTION_VIEW, so whichever app claims it does the
            // download.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
