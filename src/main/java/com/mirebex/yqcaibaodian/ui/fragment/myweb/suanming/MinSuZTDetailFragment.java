/*
 * Shows a web page in a WebView inside a host activity that has no title bar, and trims the page's
 * own navigation, footers and similar blocks by injecting JavaScript. Arguments set by the
 * constructor or by launch supply the URL, a fixed title (empty means "use the page title") and a
 * dimension used to shift the WebView upward. loadData reads those arguments, configures the
 * WebView, starts loading and calls initListener. initListener installs the clients that drive the
 * base fragment's state view (loading, content, empty) and start a repeating hide-script timer on
 * every page start. The timer field is shared between page loads and onDestroy, and mUrl is shared
 * with the reload button.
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
 * 无标题栏WebView
 */
@SuppressLint("ValidFragment")
public class MinSuZTDetailFragment extends BaseFragment {

    /**
     * These fields are assigned by the generated binder before loadData runs, so they cannot be
     * private or used before binding.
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
     * Read from the arguments in loadData; an empty value makes onPageFinished show the page's own
     * title, a non-empty one keeps a fixed title.
     */
    private String webTitle;
    private String mUrl;
    /**
     * Holds the single timer for the current page load; it is replaced on each page start and
     * cancelled on destroy.
     */
    private CountDownTimer mHideTimer;
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";


    /**
     * Default arguments for creation without launch: the sentinel title makes setNavBarTitle leave
     * the host's bar alone, and y46 sets the upward shift.
     */
    public MinSuZTDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens the page in a NoTitleBar container; the empty title makes the in-layout title bar show
     * the page title, and y35 gives a smaller shift than the default.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, MinSuZTDetailFragment.class, bundle);
    }


    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; everything is driven by the WebView callbacks.
        return null;
    }


    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the in-layout bar keeps an empty text until onPageFinished fills it;
        // a non-empty title hides that bar and goes to the host's bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // The top margin is the negative of the dimension, so if it resolves to 46 px the page
        // starts 46 px above the WebView's top. A missing DIMEN_ID gives id 0, getDimension
        // throws, the catch swallows it and the WebView keeps its layout params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - this.getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);// 负的上边距，让WebView向上偏移指定尺寸
            mWvContent.setLayoutParams(layoutParam); // WebView 的父布局是 RelativeLayout
        } catch (Exception e) {
        }
        //支持javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //滚动条样式：SCROLLBARS_INSIDE_OVERLAY
        mWvContent.setScrollBarStyle(0);
        //设置编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");


        // This cache mode is overwritten by LOAD_DEFAULT below; the later call is the one in
        // effect.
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
        // 8 × 1024 × 1024 = 8,388,608 bytes for the application cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // When the fragment is detached there is no activity, so the cache path is left unset.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                    .getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // On API levels above 19, an https page may still load http resources in compatibility
        // mode.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked while the page loads and are unblocked in onProgressChanged
        // at 100 percent.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19 automatic image loading starts off and onPageFinished turns it on; from 19
        // up it is on from the start.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // Kept in a field because the reload button reloads this original URL, not the page the
        // user has navigated to.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // Reload always goes back to the launch URL; the WebViewClient then runs its normal start
        // and finish handling.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    /**
     * 修改titlebar
     */
    private void setNavBarTitle(String title) {
        //webTitle 为 NewCPWebViewMyFragment 时不修改导航栏标题
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
                // Cancelling the old timer first keeps only one injection loop running when pages
                // start in quick succession.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Fires every 500 ms for 10 s, about 20 ticks, so blocks that appear after the
                // first render are hidden too. Each element gets its own define-and-call pair, so
                // an element that is missing throws only in that script and the rest still run.
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every span whose text contains the fixed string, rather than only
                        // the first match by class.
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    @Override
                    public void onFinish() {
                    }


                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    // Only an exact match on this one address, including the trailing slash, is
                    // blocked; returning true cancels that navigation.
                    if (url.equals("https://m.meiguoshenpo.com/")) {
                        return true;
                    }
                }
                // Any other URL falls through to the default, which lets the WebView load it in
                // place.
                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Completes the below-API-19 path, where images were held back until the page
                // finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title;
                title = view.getTitle();
                // Keeps the part before the first '-', e.g. "Daily Chart-Site" becomes "Daily
                // Chart".
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, or one that starts with a known browser error text or contains the
                // SSL handshake failure, is treated as a failed load and switches to the empty
                // state.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    //去掉标题中“带连线”及其后的部分
                    if (title.contains("走势图带连线")) {
                        // Cuts at the suffix, e.g. "X走势图带连线Y" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty fixed title shows the in-layout bar with the page title; otherwise
                    // the fixed title goes to both the bar text and the host's bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Besides the timer's set, this pass hides the first paragraph whose text
                    // contains a given domain string; the loop breaks after one match.
                    view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');for(var i=0;i<ps.length;i++){if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){ps[i].style.display='none';break;}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Subclass hook, empty here; it runs only for pages that passed the title
                    // check and before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is the one that receives the WebResourceRequest, which is needed
                // to tell main-frame failures from others.
                super.onReceivedError(view, request, error);
                // This also fires for failed sub-resources, so only a failed main page switches to
                // the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 percent the block set in loadData is lifted, so images load after the
                // page itself.
                if (progress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }


    boolean isRedirect = false;
    boolean isPageOk = false;

    protected void loadFinish(WebView webView) {

    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        this.getActivity().finish();

    }


    @Override
    public void onDestroy() {
        // Stops the injection timer so its ticks no longer call into the WebView after the
        // fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Hands any download URL to another app through an ACTION_VIEW intent instead of downloading
     * inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // When no app handles the URL, ActivityNotFoundException is caught and the
                // download is dropped without notice.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
