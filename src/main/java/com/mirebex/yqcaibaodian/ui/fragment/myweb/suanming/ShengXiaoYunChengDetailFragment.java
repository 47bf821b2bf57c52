/*
 * Shows one web page in a WebView and trims it for in-app viewing. loadData reads the URL, title
 * and margin dimension from the fragment arguments, configures the WebView and starts the load,
 * then initListener installs the page callbacks. Each page start shows a loading state and starts
 * a ten-second timer that keeps running scripts to hide certain page elements. Each page finish
 * sets the title, hides the same elements again and shows either the content or an empty state.
 * mHideTimer is shared between these callbacks and onDestroy, and download links are passed to
 * other apps.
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
 *
 * 生肖运程详情
 */
@SuppressLint("ValidFragment")
public class ShengXiaoYunChengDetailFragment extends BaseFragment{


    /**
     * Read from the arguments in loadData; an empty value makes onPageFinished use the page's own
     * title instead.
     */
    private String webTitle;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    /**
     * Kept so the reload view can load the starting URL again.
     */
    private String mUrl;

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

    boolean isRedirect = false;

    boolean isPageOk = false;

    /**
     * At most one hide timer runs at a time: it is cancelled before a new page starts and when the
     * fragment is destroyed.
     */
    private CountDownTimer mHideTimer;

    /**
     * Sets default arguments so an instance built without launch still has a URL, a title and a
     * dimension id. The default title is the one string setNavBarTitle ignores, so the host's
     * navigation bar is left unchanged.
     */
    public ShengXiaoYunChengDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * Passes an empty title, so the title bar shows the loaded page's own title once
     * onPageFinished runs. The page opens in the container activity's variant without a title bar.
     */
    public static void launch(Activity from, String url){
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, ShengXiaoYunChengDetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used, since all of the loading happens in the WebView.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Loading is shown through mStateView, so the progress bar and the two extra icons stay
        // hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the bar text is cleared, and onPageFinished fills it later. With a
        // title given, the in-layout bar is hidden and the title goes to the host activity's
        // navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // A negative top margin equal to the DIMEN_ID dimension pulls the WebView up by that
        // amount. If the id is missing, getInt returns 0, getDimension throws, and the WebView
        // keeps its default layout params.
        try {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(lp); //必须用父布局的 LayoutParams
        } catch (Exception e){}
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //缓存模式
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
        // 打开本地缓存提供JS调用,至关重要
        webseting.setDomStorageEnabled(true);
        // 设置缓存大小，我们设置为8M
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = null;
        // The cache path needs an attached activity. When there is none, no path is set and
        // appCachePath stays null.
        if(getActivity()!=null){
            appCachePath =getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        // 设置可以访问文件
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Applies only on API levels above 19. COMPATIBILITY_MODE lets an HTTPS page load some
        // HTTP resources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// 解决https与http混合加载问题
        }
        // Network images stay blocked until onProgressChanged reports 100, so text and layout load
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();//支持获取手势焦点
        // Below API 19, automatic image loading starts off and is switched on in onPageFinished.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always goes back to mUrl from the arguments, not to the page the user has
        // navigated to.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Does nothing for the constructor's default title, or when the host is not a
     * FragmentContainerActivity.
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
        // JavaScript must be on for the javascript: URLs used below to run.
        mWvContent.getSettings().setJavaScriptEnabled(true); //启用js脚本
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
                // A new page start cancels the previous timer before replacing it, so two timers
                // never inject scripts at once. A 10000 ms timer with 500 ms ticks runs onTick
                // about 20 times.
                if (mHideTimer != null) mHideTimer.cancel();
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long l) {
                        // Each pair defines hideFooter1 and then calls it, and each new definition
                        // replaces the last. The five pairs hide every element with class 'dsBar
                        // dsLink', then the first element of four other classes. Running them on
                        // every tick also hides elements added while the page loads. If a class
                        // has no element, that one script errors and the other pairs still run.
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByClassName('dsBar dsLink');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sx_vid vdoBox')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sxybox sx_tj')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sTools')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    // Nothing is done when the ten seconds run out; the scripts simply stop
                    // repeating.
                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is handed to the default behaviour.
                if (url ==null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Returning true stops the WebView from loading this one URL, so the user stays on
                // the current page.
                if (url.equals("https://m.meiguoshenpo.com/")) {   //转跳首页url
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on for devices below API 19, where loadData
                // left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps only the text before the first '-', so "A-B-C" becomes "A".
                if(title!=null&&title.contains("-")){title = title.substring(0, title.indexOf("-"));}
                // A null title, or a title starting with "system error occurred", "page not found"
                // or "page cannot be opened", or containing the SSL handshake failure text, shows
                // the empty state instead of the content.
                if (title != null && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")
                        && !title.contains("525: SSL handshake failed")) {
                    // For a title such as "X走势图带连线", the text from "带连线" onward is cut, leaving
                    // "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty webTitle shows the in-layout bar with the page title. Otherwise the
                    // fixed title is used both in the bar and in the host's navigation bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // The same five hide scripts run once more when the page finishes, in case the
                    // timer has already ended.
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByClassName('dsBar dsLink');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sx_vid vdoBox')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sxybox sx_tj')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sTools')[0].style.display='none';}");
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
                    // Subclass hook that runs only for pages that pass the title check, before the
                    // content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main page shows the empty state; failed images, scripts or
                // frames are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress){
                if(newProgress==100){
                    // Lifts the network image block set in loadData once the page has fully
                    // loaded.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    /**
     * Empty by default. onPageFinished calls it after the hide scripts for pages that load without
     * an error title.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Stops the timer so it does not keep injecting scripts into the WebView after the
        // fragment is gone.
        if (mHideTimer != null) mHideTimer.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    // 下载链接交给外部应用打开
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Opens the download URL with ACTION_VIEW. If no app can handle it, the exception is
         * swallowed and nothing happens.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
