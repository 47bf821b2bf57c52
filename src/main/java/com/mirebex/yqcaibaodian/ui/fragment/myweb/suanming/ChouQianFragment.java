/*
 * Hosts a fixed start web page in a WebView and keeps its links, page elements and title under app
 * control. launch or the no-arg constructor put the start URL, a title and a dimension id into the
 * arguments. loadData reads them, shifts the WebView up, configures it, loads the URL and installs
 * the clients through initListener. The WebViewClient hides page elements with injected scripts,
 * both on a timer started with each page and once the page finishes, and sends later link clicks
 * to ChouQianDetailFragment or to external apps. isPageOk and mHideTimer are the state these
 * callbacks share, and onDestroy stops the timer.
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

/**
 * 查运势
 */
@SuppressLint("ValidFragment")
public class ChouQianFragment extends BaseFragment {

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    /**
     * Start URL read from the arguments; the reload button and the link filter both compare
     * against it.
     */
    private String mUrl;
    /**
     * Argument keys shared by the constructor, launch and loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    /**
     * Title from the arguments: when it is empty, the in-layout bar shows the page's own title;
     * otherwise this fixed title is used.
     */
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Becomes true after the first page finishes with a usable title and is never reset; from then
     * on, link clicks are intercepted instead of loading here.
     */
    boolean isPageOk = false;
    /**
     * Only one timer runs at a time: each page start replaces it, and onDestroy cancels it.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments mean a fragment built by the system still has a URL. The title is the
     * marker value that setNavBarTitle refuses to pass to the host activity, and the margin uses
     * y30.
     */
    public ChouQianFragment() {
        Bundle b = new Bundle();
        b.putString(ChouQianFragment.URL, "https://m.meiguoshenpo.com/chouqian/");
        b.putString(ChouQianFragment.WEB_TITLE, "NewCPWebViewMyFragment");
        b.putInt(ChouQianFragment.DIMEN_ID, R.dimen.y30);
        setArguments(b);
    }

    /**
     * Builds the arguments with the caller's title and the y46 margin. An empty title opens a
     * container without its own title bar; any other title uses the default container.
     */
    public static void launch(Activity activity, String webTitle) {
        Bundle b = new Bundle();
        b.putString(ChouQianFragment.URL, "https://m.meiguoshenpo.com/chouqian/");
        b.putString(ChouQianFragment.WEB_TITLE, webTitle);
        b.putInt(ChouQianFragment.DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity,
                    ChouQianFragment.class, b);
        } else {
            FragmentContainerActivity.getInstance().launch(activity, ChouQianFragment.class, b);
        }
    }

    @Override
    protected BasePresenter createPresenter() {

        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(ChouQianFragment.WEB_TITLE);
        // With no title, the in-layout bar stays and its text stays blank until onPageFinished
        // puts the page title there. With a title, that bar is hidden and the host activity's bar
        // gets the title instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The negative top margin pulls the WebView up over the page's top strip; with y30
            // resolving to, say, 30px, the margin is -30. If DIMEN_ID is missing, getInt gives 0
            // and getDimension(0) throws, which the catch absorbs, so the layout stays as
            // inflated.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This mode is overwritten by the LOAD_DEFAULT call below, and that later call is the one
        // in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);  //支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);  //支持本地缓存
        mWvContent.getSettings().setSupportZoom(false);  //不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);  //不支持内置缩放
        mWvContent.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //支持内容重新布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);   //缩放至屏幕大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);   //启用或禁用webview中的DOM存储API。
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); //设置缓冲大小，我设的是8M
        //设置缓存文件搜索路径
        if (getActivity() != null) {
            // The path comes from the application context, and the step is skipped while the
            // fragment has no activity.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        //允许访问文件
        webseting.setAllowFileAccess(true);
        //开启应用程序缓存
        webseting.setAppCacheEnabled(true);
        //设置缓存到cache中
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);//默认的缓存使用模式
        // SDK_INT > 19 means API 20 and above; on those, https pages may load http subresources.
        if (Build.VERSION.SDK_INT > 19)
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Network images stay blocked until progress reaches 100, where onProgressChanged lifts
        // the block, so text appears before images.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off, and onPageFinished turns it on after
        // the first page.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always goes back to the start URL, not to whichever page failed.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * The title goes to the host bar only when the host is a FragmentContainerActivity and the
     * stored webTitle is not the constructor's marker. The test reads the field, not the
     * parameter.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    /**
     * Installs the WebViewClient that handles loading state, link routing and element hiding, plus
     * a WebChromeClient that lifts the image block; loadData calls this right after starting the
     * first load.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start cancels the previous timer and creates a new one.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // 30000 ms with 500 ms ticks runs the hiding scripts about 60 times per page,
                // which also catches elements the page adds later. Each define-then-call pair
                // overwrites hideFooter1, and a missing element only fails that one script.
                mHideTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }

            // Before the first good page, redirects and any links load here as usual.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the start URL, or any URL before the page has loaded, loads inside this
                // WebView.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                // Any scheme other than http (a prefix check that also covers https) goes to an
                // external app. If no app takes it, the exception is swallowed, and returning true
                // still stops the WebView from loading it.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                } else {
                    // Web links open in a new ChouQianDetailFragment. The site's root address is
                    // consumed and loads nowhere, so the user stays on the current page.
                    if (!url.equals("https://m.meiguoshenpo.com/")) {
                        ChouQianDetailFragment.launch(getActivity(), url);
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on for the pre-API-19 branch in loadData.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a title starting with one of these error texts, or one reporting
                // an SSL handshake failure shows the empty state and leaves isPageOk unchanged.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开")
                        && !title.contains("525: SSL handshake failed")) {

                    // The title is cut just before its "带连线" part, so "A走势图带连线B" becomes "A走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no fixed title, the in-layout bar is shown with the page's title;
                    // otherwise the fixed title goes to both the text view and the host bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Runs the hiding scripts once right away, without waiting for the next timer
                    // tick.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Set before loadFinish, so the subclass hook already runs with link
                    // interception active.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Called for any failed request from API 23 on; only a main-frame failure
                // shows the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    // The empty state stays until a later page finishes with a usable title and
                    // calls showContent.
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This runs each time a load reaches 100, but only the first time changes
                // anything, since nothing blocks images again.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps its ticks from running scripts on the WebView after the
        // fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Hook called with the WebView after each page that finishes with a usable title; it is empty
     * here so subclasses can add work.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Downloads are handed to an external app via ACTION_VIEW. An unresolvable URL is ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
