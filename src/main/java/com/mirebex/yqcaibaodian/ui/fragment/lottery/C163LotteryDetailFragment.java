/*
 * Shows one web page in a WebView, under a title bar, and handles loading, error and empty states.
 * The arguments bundle carries the address, a title and a dimen id, set by the no-arg constructor
 * or by launch. loadData reads these arguments, pulls the WebView up by the dimen, configures its
 * settings, loads the page and calls initListener. initListener installs the clients. The page
 * client picks the empty or content state from the page title and main-frame errors, sets the
 * title, and injects scripts that hide page elements. It repeats the hiding through mHideTimer,
 * which onDestroy cancels. The chrome client unblocks network images once progress reaches 100.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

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

@SuppressLint("ValidFragment")
public class C163LotteryDetailFragment extends BaseFragment {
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

    /**
     * Keys into the arguments bundle; loadData reads all three.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    boolean isRedirect = false;
    boolean isPageOk = false;

    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * Default arguments: a fixed start page, a marker title that setNavBarTitle never forwards to
     * the host, and the y46 offset.
     */
    public C163LotteryDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment"); // NewCPWebViewMyFragment 不显示标题
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * An empty title makes onPageFinished show the page's own title; y30 sets a smaller upward
     * shift than the default.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, C163LotteryDetailFragment.class, bundle);
    }

    /**
     * Returns null, so no presenter is attached to this fragment.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * Runs with the views already bound; every field used here comes from the view binder.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // An empty title leaves the in-page bar visible and blank until onPageFinished fills it. A
        // non-empty title hides that bar and is passed to the host activity instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle))
            mTvTitle.setText(webTitle);
        else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // A negative top margin equal to the dimen pulls the WebView up under the area above it;
        // with y46 the margin is minus that dimension in pixels. If DIMEN_ID were missing, getInt
        // returns 0, getDimension(0) throws, and the catch keeps the layout's own params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
        // Overridden by the LOAD_DEFAULT call further down, which is the cache mode that takes
        // effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);    //将图片调整到适合webview的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);          //禁止缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 bytes, that is 8 MiB.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);

        String appCachePath="";
        // The cache directory needs a context, so the path is set only while the fragment is
        // attached.
        if (getActivity() != null) {
            appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Greater than KITKAT means API 21 and up, where setMixedContentMode exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until the chrome client sees progress 100, so text renders
        // before images download.
        mWvContent.getSettings().setBlockNetworkImage(true);              //禁止加载网络图片
        mWvContent.requestFocusFromTouch();
        // Android 4.4 及以上自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true); //自动加载图片
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // Kept in a field so the reload button loads the same address again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(view1 -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Checks the webTitle field, not the parameter, so the constructor's marker title is never
     * forwarded. Hosts other than FragmentContainerActivity are skipped.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity)
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
    }

    private String webTitle;

    @Override
    public void initListener() {
        // JavaScript must stay on for the javascript: URLs injected in onPageFinished.
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
                new CountDownTimer(10000, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating to this one fixed address;
                // every other address gets the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Cuts the title at its first underscore, so "Results_Site" becomes "Results".
                if (title != null && title.contains("_")) {
                    title = title.substring(0, title.indexOf("_"));
                }
                // A null title, a known error-page title or the SSL handshake failure text shows
                // the empty state, and the content state is never shown.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // Keeps the text before the suffix, so "X走势图带连线" becomes "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // A title passed in the arguments wins over the page title; otherwise the bar
                    // is shown again with the page title.
                    if (!TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    } else {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }
                    // Each finished page starts a new timer, so the old one is cancelled first to
                    // keep only one running.
                    if (mHideTimer != null) {
                        mHideTimer.cancel();
                    }
                    // Ticks every 500 ms for 30 s, about 60 passes. Each pass redefines
                    // hideFooter1 and calls it right away, so each call runs the body defined just
                    // before it. Elements that appear late are still clicked or hidden.
                    mHideTimer = new CountDownTimer(30000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            view.loadUrl("javascript:" +
                                    "function hideFooter1()" +
                                    "{document.getElementsByClassName('closeButton')[0].click();}");
                            view.loadUrl("javascript:hideFooter1();");

                            view.loadUrl("javascript:" +
                                    "function hideFooter1()" +
                                    "{document.getElementsByClassName('topSwipeWrap relative_top topHiPos2')[0].style.display='none';}");
                            view.loadUrl("javascript:hideFooter1();");

                            view.loadUrl("javascript:" +
                                    "function hideFooter1()" +
                                    "{document.getElementsByClassName('bottomBox')[0].style.display='none';}");
                            view.loadUrl("javascript:hideFooter1();");

                            view.loadUrl("javascript:" +
                                    "function hideFooter1()" +
                                    "{document.getElementsByClassName('awardBottom onlyShowBuyButton')[0].style.display='none';}");
                            view.loadUrl("javascript:hideFooter1();");
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();

                    // One immediate pass hides the same three elements without waiting for the
                    // timer.
                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{document.getElementsByClassName('topSwipeWrap relative_top topHiPos2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{document.getElementsByClassName('bottomBox')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{document.getElementsByClassName('awardBottom onlyShowBuyButton')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:" +
                            "function hideFooter1()" +
                            "{6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Reached only when the title passed the error checks above.
                    mStateView.showContent();
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed images or scripts leave the current state as it is.
                super.onReceivedError(view, request, error);
                // Errors on the main document switch to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Pairs with the setBlockNetworkImage(true) call in loadData, so images are
                // fetched only after the page has fully loaded.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });
    }

    /**
     * Hands any download address to another app through an ACTION_VIEW intent instead of
     * downloading inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no installed app handles the URI, the download is ignored.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    protected void loadFinish(WebView webView) {
    }

    /**
     * Cancelling stops further ticks from calling loadUrl on the WebView after the fragment is
     * destroyed; nulling the field makes a repeat call skip the cancel.
     */
    @Override
    public void onDestroy() {
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * The back button closes the whole host activity, not just this fragment.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        getActivity().finish();
    }

    private String mUrl;
    private CountDownTimer mHideTimer;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
}
