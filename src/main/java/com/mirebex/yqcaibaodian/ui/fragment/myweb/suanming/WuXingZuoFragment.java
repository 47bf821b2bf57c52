/*
 * Shows a fixed astrology web page in a WebView inside a fragment that has its own title bar and a
 * reload control. launch or the no-argument constructor puts the start URL, a title and a
 * dimension id into the arguments. loadData reads them, arranges the title, sets a negative top
 * margin and the WebView settings, loads the page and calls initListener to install the clients.
 * The WebViewClient switches between the loading, content and empty states and hides page elements
 * with injected script. Once the first page has finished, it sends later links to a detail
 * fragment or to another app.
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
 * 用作展示 星座网的Fragment。
 */
@SuppressLint("ValidFragment")
public class WuXingZuoFragment extends BaseFragment {
    /**
     * Argument keys shared by the constructor, launch and loadData.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";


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
     * Title taken from the arguments. When it is empty, onPageFinished puts the page's own title
     * into this fragment's title bar.
     */
    private String webTitle;
    /**
     * Start URL, reused by the reload control and compared against in shouldOverrideUrlLoading.
     */
    private String mUrl;

    /**
     * Supplies default arguments when the fragment is created without launch: the start URL, the
     * dimension y1, and a marker title that setNavBarTitle recognises and skips.
     */
    public WuXingZuoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/astro/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }


    /**
     * Uses the dimension y46 for the top margin. An empty title opens the container without its
     * title bar; any other title uses the default container, whose navigation bar later receives
     * that title.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/astro/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, WuXingZuoFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, WuXingZuoFragment.class, bundle);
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



    /**
     * Sets up the views and the WebView, then starts the first load. The argument bundle must
     * already be set, because the title, the dimension id and the URL all come from it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            // When a title is given, this fragment's own bar is hidden and the title goes to the
            // container's navigation bar.
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Shifts the WebView up by the pixel size of the dimension in the arguments, for
            // example minus the y46 size after launch. If DIMEN_ID is absent, id 0 makes
            // getDimension throw, and the catch leaves the layout unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ignore) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(0);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The LOAD_DEFAULT set further down replaces this no-cache mode, so LOAD_DEFAULT is the
        // mode in effect when the page loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes. The cache path is the app's private "cache" directory
        // and is set only while the fragment is attached to an activity.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲的大小为8M
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCacheDir); //设置缓冲路径
        }
        webSettings.setAllowFileAccess(true);  //可以读取文件缓存(manifest生效)
        webSettings.setAppCacheEnabled(true);  //应用可以有缓存

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Lets an HTTPS page load HTTP subresources.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(true);//首先阻塞图片加载，等页面加载完成后去除阻塞，显示图片

        mWvContent.requestFocusFromTouch();
        // On API 19 and above images load automatically. Below that, onPageFinished switches
        // automatic loading on after the first page is done.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 19) {

            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {

            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are handed to another app instead of being handled in the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);


        this.initListener();
        // Reload always returns to the start URL, not to the page currently shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });


    }

    /**
     * Checks the webTitle field, not the parameter. Nothing happens when that field holds the
     * constructor's marker value or when the host activity is not a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    boolean isRedirect = false;
    /**
     * Becomes true after the first page finishes with an acceptable title. Until then,
     * shouldOverrideUrlLoading lets the WebView follow every navigation itself, including
     * redirects.
     */
    boolean isPageOk = false;
    /**
     * Timer restarted on each page start and cancelled in onDestroy.
     */
    private CountDownTimer mHideTimer;

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading state and cancels any earlier timer before
                // creating a new one, so at most one timer runs at a time.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30000, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            // Returning true keeps the WebView from loading the URL itself; returning false lets
            // it navigate in place. For example, after the start page has loaded, tapping an http
            // link opens it in WuXingZuoDetailFragment while this page stays put, and a link back
            // to mUrl loads here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Once a page has finished, links other than the start page open in a detail page
                // or an external app
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {

                        // One address is excluded. Because true is still returned, tapping it does
                        // nothing.
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            WuXingZuoDetailFragment.launch(getActivity(), url);
                        }
                    } else {
                        // Non-web schemes go to whichever app handles them. If no app does, the
                        // exception is swallowed and the tap is ignored.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Titles that start like known error pages ("system error", "page not found",
                // "page cannot be opened") or that report a failed SSL handshake send the view to
                // the empty state. A null title also counts as failure.
                if (title != null && (!title.startsWith("系统发生错误"))
                        && (!title.startsWith("找不到网页"))
                        && (!title.startsWith("网页无法打开"))
                        && (!title.contains("525: SSL handshake failed"))) {
                    if (title.contains("走势图带连线")) {
                        // Cuts the title just before "带连线". For example, "X走势图带连线Y" becomes
                        // "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no title argument, the title bar is made visible and shows the page
                    // title. Otherwise the fixed title is shown here and in the navigation bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each pair of calls redefines hideFooter1 and then runs it, so the passes
                    // hide the first header, the first ic_plus, ic_home and ic_top elements, and
                    // the first footer in turn. Each javascript: URL runs on its own, so a missing
                    // element only fails that one pass.
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByTagName('header')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('ic_plus')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('ic_home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('ic_top')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Only after this point do later links get redirected by
                    // shouldOverrideUrlLoading. loadFinish runs after the elements are hidden.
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
                // Only an error for the main frame switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block that loadData set, once progress reaches 100, so text
                // appears before the network images.
                if (newProgress == 100) {

                    mWvContent.getSettings().setBlockNetworkImage(false);
                }

            }

        });

    }

    /**
     * Called after a page finishes with an acceptable title and its elements have been hidden. It
     * is empty here, and subclasses can override it.
     */
    protected void loadFinish(WebView webView) {

    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Opens the download URL with ACTION_VIEW. If no app can handle it, the
            // ActivityNotFoundException is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the page-load timer so it does not outlive the fragment.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
