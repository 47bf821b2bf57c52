/*
 * Shows one web page in a WebView inside a fragment and adjusts the page once it has loaded.
 * loadData reads the url, title and margin dimension from the arguments, configures the WebView,
 * loads the url and calls initListener to attach the clients. The WebViewClient keeps the first
 * page and its redirects in this view, then sends later links to C99NewsDetailFragment or to
 * external apps. On each finished page it sets the title, hides page sections through injected
 * JavaScript and starts mCloseTimer. isPageOk, mUrl, webTitle and mCloseTimer are shared between
 * these callbacks, and onDestroy cancels the timer.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.annotation.SuppressLint;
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
 * Describe：99彩新闻详情
 */

@SuppressLint("ValidFragment")
public class C99NewsFragment extends BaseFragment {

    /**
     * Set true only in onPageFinished, after a page with a usable title; until then
     * shouldOverrideUrlLoading lets every navigation stay in this WebView.
     */
    boolean isRedirect = false;
    boolean isPageOk = false;

    private String mUrl;

    private String webTitle;
    /**
     * Repeats the close-button click while a page is shown; it is replaced on each finished page
     * and cancelled in onDestroy.
     */
    private CountDownTimer mCloseTimer;
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";

    public C99NewsFragment() {
    }

    /**
     * The title argument is a sentinel: because it is non-empty it hides the layout's title bar,
     * and setNavBarTitle ignores it, so the host activity's title stays unchanged. The y32
     * dimension later becomes a negative top margin on the WebView.
     */
    public C99NewsFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y32);
        setArguments(bundle);
    }

    @Bind(R.id.wv_content)
    protected WebView mWvContent;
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
    //标题布局
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // A non-empty title means the host supplies the navigation bar, so the layout's own bar is
        // hidden; with an empty title the bar stays, and onPageFinished fills it with the page
        // title.
        webTitle = getArguments().getString(WEB_TITLE);
        if (!TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        } else {
            mTvTitle.setText(webTitle);
        }
        //按 dimenId 对应的尺寸将网页上移
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The dimension is negated to pull the page up, so if it resolves to 64 px the top
            // margin is -64. Without DIMEN_ID the id is 0, getDimension throws, and the catch
            // leaves the default layout in place.
            layoutParam.setMargins(0, (int) ((float) 0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true); // 启用js
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //设置缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false); // 设置手动缩放工具
        mWvContent.getSettings().setBuiltInZoomControls(false); // 设置自动缩放

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 让页面自适应手机屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = "";
        if (getActivity() != null) {
            appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text renders
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // 图片加载提高网页加载速度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 支持自动加载图片
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Before KitKat, images start switched off and onPageFinished turns them on.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        //设置下载监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl is also used by shouldOverrideUrlLoading, which keeps a navigation to this exact
        // URL in this view, and by the reload button.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    private void setNavBarTitle(String title) {
        // The constructor's sentinel title is never passed to the activity; any other title is set
        // only when the host is a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @SuppressLint("WrongConstant")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // mStateView comes from BaseFragment; each started page switches it to loading
                // until onPageFinished shows the content or the empty state.
                mStateView.showLoading();
                new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @SuppressLint("WrongConstant")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Until the first page has loaded (redirects included), and for the exact starting
                // URL, the page stays in this WebView. Any other http(s) URL opens a new
                // C99NewsDetailFragment, and other schemes go to an external app. The navigation
                // is consumed (true) even when no app can handle it, because that failure is
                // swallowed.
                if (isPageOk && !url.equals(mUrl)) {
                    result = true;
                    if (url.startsWith("http") || url.startsWith("https")) {
                        //网页跳转
                        C99NewsDetailFragment.launch(getActivity(), url);
                    } else {
                        try {
                            // Clearing the component and selector keeps the intent implicit, so
                            // the system chooses a browsable app; if no handler exists the call
                            // throws and the catch drops the link.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns images back on where loadData switched them off before KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();

                // A null title, or one that matches an error-page prefix or the SSL failure text,
                // shows the empty state and leaves isPageOk unchanged.
                if (title != null &&
                        (title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") ||
                        title.contains("525: SSL handshake failed"))) {
                    mStateView.showEmpty();
                } else if (title != null) {
                    if (title.contains("走势图带连线")) {
                        // Drops everything from the marker on, so a title like X走势图带连线 becomes
                        // X走势图.
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //通过关闭按钮的css选择器触发点击事件
                    if (mCloseTimer != null) {
                        mCloseTimer.cancel();
                    }
                    // Every 500 ms for 30 seconds, about 60 ticks in all, the first closeButton
                    // element is clicked, which also catches a button that appears after the load.
                    mCloseTimer = new CountDownTimer(30000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            view.loadUrl("javascript:" + "function hideFooter1(){document.getElementsByClassName('closeButton')[0].click();}");
                            view.loadUrl("javascript:" + "hideFooter1();");
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();
                    //H5隐藏近期走势板块
                    view.loadUrl("javascript:" + "function hideFooter1(){document.getElementsByClassName('information-nav')[0].style.display='none';}");
                    // Each snippet redefines hideFooter1 before calling it, so the same name first
                    // hides the information-nav block and then the footer; a page without such an
                    // element raises its error inside the page's JavaScript, not in Java.
                    view.loadUrl("javascript:" + "hideFooter1();");
                    //赛事板块
                    view.loadUrl("javascript:" + "function hideFooter1(){document.getElementsByClassName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    int count = 12;
                    for (int i = 0; i < count; ++i) {
                        view.loadUrl("javascript:" + "function hideFooter1(){6666666666}");
                        view.loadUrl("javascript:" + "hideFooter1();");
                    }

                    // Marks the first page as loaded, after which shouldOverrideUrlLoading starts
                    // sending other links out of this view; loadFinish runs only on this
                    // successful path.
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
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // Lifts the image block set in loadData once the page has fully loaded.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook, called after each page that finishes with a usable title; subclasses can
     * override it to act on the loaded WebView.
     */
    protected void loadFinish(WebView webView) {
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // The back button finishes the whole host activity rather than removing only this
        // fragment.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so it no longer injects JavaScript into the WebView once the fragment is
        // destroyed.
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
            mCloseTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Downloads are handed to an external app via ACTION_VIEW. If no app matches, the failure is
     * swallowed.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL itself is opened, so the chosen app performs the download; the user
            // agent, MIME type and content length are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }

        }
    }
}
