/*
 * Shows a web page inside a fragment hosted by FragmentContainerActivity, titled from either the
 * page or the arguments. launch or the no-argument constructor puts a URL, a title and a dimension
 * resource id into the arguments. loadData reads them, configures the WebView, shifts it up by
 * that dimension and loads the URL. The WebViewClient installed by initListener moves mStateView
 * through loading, empty and content states and sets the title when a page finishes, while the
 * WebChromeClient unblocks network images once progress reaches 100. mUrl is kept so the reload
 * view can load the same address again.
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

@SuppressLint("ValidFragment")
public class C99LotteryDetailFragment extends BaseFragment {

    /**
     * These fields are assigned by the ButterKnife binder and are null before binding and after
     * unbinding.
     */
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
     * Argument keys read by loadData: URL is the page to load, WEB_TITLE a fixed title, DIMEN_ID a
     * dimension resource applied as a negative top margin on the WebView.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Title from the arguments; when it is non-empty, onPageFinished uses it instead of the page's
     * own title.
     */
    private String webTitle;

    /**
     * Address read from the arguments in loadData; the reload view loads it again.
     */
    private String mUrl;

    /**
     * Sets default arguments for a fragment built without launch; the title value here is the
     * marker that setNavBarTitle checks for, and it then leaves the host's title alone.
     */
    public C99LotteryDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Starts FragmentContainerActivity with this fragment class and a bundle holding the given
     * url, a fixed title and the y32 dimension instead of the constructor's y46.
     */
    public static void launch(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "开奖详情");
        bundle.putInt(DIMEN_ID, R.dimen.y32);
        FragmentContainerActivity.getInstance().launch(activity, C99LotteryDetailFragment.class, bundle);
    }

    /**
     * Returns null, so this page has no presenter and is driven only by the WebView and its
     * clients.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * Every step here uses a bound field, so it must run after the views are bound.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the text view is set to it; otherwise the in-page title bar is
        // hidden and the title goes to the host's navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // getDimension returns pixels and subtracting from 0F makes the top margin negative,
            // e.g. a 46px dimension gives a margin of -46, pulling the WebView up by that amount.
            // A missing DIMEN_ID gives id 0, getDimension throws Resources.NotFoundException, the
            // empty catch swallows it and the WebView keeps its layout params.
            layoutParam.setMargins(0, (int) (0F - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {}
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This mode is replaced by the LOAD_DEFAULT call further down; the last call wins, so
        // pages load with default caching.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 大视图模式
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        // 开启 DOM storage API 功能
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache; the cache path is set only while the
        // fragment is attached to an activity.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        // 开启 Application Cache功能
        webseting.setAppCacheEnabled(true);
        // 设置缓存模式,一共有四种模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置5.0及以上请求https或者http资源)
        if (android.os.Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until the WebChromeClient sees progress 100, so the page's
        // text comes first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        //支持获取手势焦点
        mWvContent.requestFocusFromTouch();
        // Below API 19 image loading starts off, and onPageFinished switches it on once the page
        // is done.
        if (Build.VERSION.SDK_INT >= 19) {//图片
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads are handed to another app through ACTION_VIEW. If no app handles the URI,
        // the download is ignored.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // initListener installs the clients right after this call.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // A reload click loads the stored mUrl again and goes through the same WebViewClient
        // callbacks.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Forwards the title only when webTitle differs from the constructor's default marker and the
     * host is a FragmentContainerActivity; it checks the webTitle field, not the parameter.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        // JavaScript must be on for the javascript: URLs that onPageFinished loads.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, including reloads, switches mStateView to its loading state.
                mStateView.showLoading();
                CountDownTimer timer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading this one exact address, so
                // following a link to it does nothing; every other URL gets the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on for devices below API 19, where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps the text before the first underscore, e.g. "Results_Site" becomes
                // "Results"; a title without an underscore is kept whole.
                if (title != null && title.indexOf("_") >= 0) {
                    title = title.substring(0, title.indexOf("_"));
                }
                // A null title or one of the listed error titles shows the empty state instead of
                // content.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    //层层监听，如果出现以上情况则说明是无效链接无内容
                    mStateView.showEmpty();
                } else {
                    // A title containing 走势图带连线 is cut just before 带连线, so it ends in 走势图.
                    if (title != null && title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // The page title is shown only when no title came in the arguments, and then
                    // the in-page title bar is made visible again.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each pair defines a script function in the page and then calls it; the pair
                    // is issued nine times before the content state is shown.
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
                    // Content is shown only after the scripts have been issued, and only on the
                    // non-error branch.
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on images, scripts or other subresources leave the state unchanged.
                super.onReceivedError(view, request, error);
                // An error on the main document switches to the empty state, even if
                // onPageFinished later shows content.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData, so images load only after the rest of the
                // page.
                if (newProgress == 100) {//支持图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView webView) {
    }

    /**
     * Finishes the host activity, which requires the fragment to be attached, since getActivity()
     * returns null otherwise.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Parses the download URL into an ACTION_VIEW intent; the user agent, disposition, MIME type
     * and length are not used.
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
