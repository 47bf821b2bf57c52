/*
 * Shows a web page from the "url" argument in a WebView, with its own title bar, a reload button
 * and a state view, and sends links the page leads to elsewhere. loadData reads the arguments,
 * sets up the title and a negative top margin, configures the WebView, loads the URL and calls
 * initListener to install the page and progress clients. The WebViewClient drives the inherited
 * state view (loading, content, empty). It sets isPageOk once a page with an acceptable title
 * finishes, and from then on it diverts other URLs to a detail fragment or an external app.
 * mJsTimer is started on each good page finish, runs script in the page repeatedly, and is
 * cancelled in onDestroy.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.annotation.SuppressLint;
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
 * SuppressLint covers the non-default constructor below. The platform recreates fragments through
 * the empty constructor, so all setup data is kept in the arguments Bundle, which loadData reads.
 */
@SuppressLint("ValidFragment")
public class C99LotteryFragment extends BaseFragment {

    /**
     * These are the argument keys read by loadData. The url constructor writes the same strings as
     * literals, so a renamed key must be changed in both places.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";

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

    private String webTitle;
    private String mUrl;
    /**
     * Runs a click script every 500 ms for 30 s after a page finishes. It is kept in a field so
     * the next finish and onDestroy can cancel it.
     */
    private CountDownTimer mJsTimer;

    boolean isRedirect = false;
    /**
     * Set after the first page finish with an acceptable title and never reset. Link interception
     * in shouldOverrideUrlLoading only starts from then on.
     */
    boolean isPageOk = false;

    public C99LotteryFragment() {
    }

    /**
     * Sets webTitle to the sentinel "NewCPWebViewMyFragment", which makes loadData hide the own
     * title bar and makes setNavBarTitle skip the host bar. It also sets the margin dimension to
     * y32.
     */
    public C99LotteryFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        bundle.putInt("dimenId", R.dimen.y32);
        this.setArguments(bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * Uses the bound views, so binding must have run first. getArguments must be non-null, or the
     * first read throws.
     */
    @SuppressWarnings("deprecation")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // An empty or missing webTitle keeps the own title bar, whose text is filled in later by
        // onPageFinished from the page title. Otherwise the own bar is hidden and the title goes
        // to the host activity's bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Gives the WebView a negative top margin equal to the DIMEN_ID dimension. For example, a
        // 48 px dimension gives a top margin of -48, which pulls the page up by 48 px. If DIMEN_ID
        // is absent, getInt returns 0, getDimension(0) throws, and the catch leaves the layout
        // params unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);// 支持js
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This no-cache mode is replaced by the LOAD_DEFAULT set further down, so the later call
        // is the one in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);//缓存
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // Works on the same settings object as above. DOM storage is set again, and the app cache
        // is enabled and capped at 1024 * 1024 * 8 = 8,388,608 bytes.
        WebSettings webseting = mWvContent.getSettings();
        //缓存
        webseting.setDomStorageEnabled(true);
        //APP Cache 中缓存最大的容量 8M
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        //这个方法是是否 设置缓存 路径
        if (getActivity() != null) {
            // The cache path is the app-private "cache" directory. It is set only while an
            // activity is attached; otherwise no path is set here.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        // 这个方法是是否 允许 webview 去访问文件
        webseting.setAllowFileAccess(true);
        //APP Cache 用于配置 加载本地页面
        webseting.setAppCacheEnabled(true);
        //这个方法就是 配置 这个缓存的 模式了
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        /*解决5.0webview中显示Mixed Content*/
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images are blocked during the load and unblocked by onProgressChanged at 100
        // percent, so text appears before images are fetched.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // On API 19 and above images load automatically. Below 19 they stay off until
        // onPageFinished turns them on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl serves the reload button and shouldOverrideUrlLoading, which lets navigation to
        // this exact URL stay inside the WebView.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload loads the original URL, not the page the WebView is currently showing.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Handles a download by sending its URL to any activity that accepts a browsable VIEW intent.
     * If none exists, the exception is swallowed and nothing happens; setComponent(null) leaves
     * the choice of target to intent resolution.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            try {
                startActivity(intent);//浏览器下载
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Forwards the title only when the host is a FragmentContainerActivity and webTitle is not the
     * sentinel from the url constructor; otherwise it does nothing.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    /**
     * loadData calls this right after loadUrl. It installs the page client and the progress
     * client.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                            // Shows the loading state on every page start,
                                            // including pages reached through links that are not
                                            // intercepted.
                                            mStateView.showLoading();
                                            CountDownTimer timer = new CountDownTimer(30000, 500) {
                                                @Override
                                                public void onTick(long l) {
                                                }

                                                @Override
                                                public void onFinish() {

                                                }
                                            }.start();
                                        }

                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            // Until isPageOk is set, and always for the original
                                            // mUrl, returning false lets the WebView load the URL
                                            // itself, so redirects during the first load stay in
                                            // place. After that, http and https links open
                                            // C99LotteryDetailFragment and any other scheme goes
                                            // to an external app. true is returned even when that
                                            // launch fails, so the WebView never loads such a URL
                                            // itself.
                                            if (isPageOk && !url.equals(mUrl)) {
                                                if (url.startsWith("http") ||
                                                        url.startsWith("https")) {
                                                    C99LotteryDetailFragment.launch(getActivity(), url);
                                                    return true;
                                                } else {
                                                    try {
                                                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                                                        in.setComponent(null);
                                                        startActivity(in);
                                                        return true;
                                                    } catch (Exception e) {
                                                        return true;
                                                    }
                                                }
                                            }
                                            return false;
                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            // Turns image loading on if the pre-19 branch in
                                            // loadData left it off.
                                            if (!view.getSettings().getLoadsImagesAutomatically()) {
                                                view.getSettings().setLoadsImagesAutomatically(true);
                                            }
                                            String title = view.getTitle();
                                            // A null title, or one that starts with one of these
                                            // error-page texts or contains the SSL handshake
                                            // message, counts as a failed load and shows the empty
                                            // state instead of content.
                                            if (title != null && !title.startsWith("系统发生错误")
                                                    && !title.startsWith("找不到网页")
                                                    && !title.startsWith("网页无法打开")
                                                    && !title.contains("525: SSL handshake failed")) {
                                                // Cuts the title just before "带连线"; for example
                                                // "X走势图带连线" becomes "X走势图".
                                                if (title.contains("走势图带连线")) {
                                                    title = title.substring(0, title.indexOf("带连线"));
                                                }
                                                // With no webTitle, the page's own title is shown in
                                                // the restored title bar. Otherwise the fixed
                                                // webTitle is shown and forwarded to the host bar.
                                                if (TextUtils.isEmpty(webTitle)) {
                                                    viewTitleBar.setVisibility(View.VISIBLE);
                                                    mTvTitle.setText(title);
                                                } else {
                                                    mTvTitle.setText(webTitle);
                                                    setNavBarTitle(webTitle);
                                                }
                                                // Cancels the previous timer so that only one
                                                // injection loop runs at a time; each good page
                                                // finish starts a fresh 30 s window.
                                                if (mJsTimer != null) {
                                                    mJsTimer.cancel();
                                                }
                                                mJsTimer = new CountDownTimer(30000, 500) {
                                                    @Override
                                                    public void onTick(long l) {
                                                        // On each tick, about 60 over the 30 s, hideFooter1
                                                        // is redefined to click the first element with class
                                                        // closeButton and is then called. If no such element
                                                        // exists, the script throws in the page and that
                                                        // tick has no effect.
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('closeButton')[0].click();}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                    }

                                                    @Override
                                                    public void onFinish() {

                                                    }
                                                }.start();
                                                // Each definition of hideFooter1 replaces the
                                                // previous one before it is called, so the pairs run
                                                // in order: first hide the first the-lottery-fl
                                                // element, then hide the first footer element.
                                                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('the-lottery-fl')[0].style.display='none';}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer')[0].style.display='none';}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                // isPageOk is set before loadFinish, so a subclass
                                                // hook already sees link interception active.
                                                isPageOk = true;
                                                loadFinish(view);
                                                mStateView.showContent();
                                            } else {
                                                mStateView.showEmpty();
                                            }
                                        }

                                        @Override
                                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                            super.onReceivedError(view, request, error);
                                        }
                                    }

        );
        // Only progress is watched here. At 100 the image block set in loadData is lifted.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook for subclasses. It is called after each good page finish with the WebView that
     * loaded the page.
     */
    protected void loadFinish(WebView webView) {
    }

    /**
     * Cancels the injection timer before the base teardown, so no tick runs script against the
     * WebView after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mJsTimer != null) {
            mJsTimer.cancel();
            mJsTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
