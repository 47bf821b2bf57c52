/*
 * Shows a web page inside a fragment. loadData reads the start URL, title and a margin dimension
 * from the arguments, configures the WebView, loads the page and then calls initListener.
 * initListener installs the clients that switch the inherited state view between loading, empty
 * and content. After the first page finishes with an acceptable title, isPageOk changes link
 * handling: later web links open a detail fragment and other schemes go to external apps.
 * Downloads are handed to an external app, and onDestroy cancels the page-load timer.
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

@SuppressLint("ValidFragment")
public class WuShengXiaoFragment extends BaseFragment {

    /**
     * Argument keys shared by the constructor, launch and loadData; DIMEN_ID holds a dimension
     * resource id, not a pixel value.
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
    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Set once a page finishes with an acceptable title and never cleared, so from then on
     * shouldOverrideUrlLoading intercepts navigation.
     */
    boolean isPageOk = false;
    /**
     * Each page start cancels the previous timer before storing a new one, and onDestroy cancels
     * the last one.
     */
    private CountDownTimer mHideTimer;

    /**
     * The default title "NewCPWebViewMyFragment" is a marker that setNavBarTitle ignores, so a
     * fragment left with these arguments never renames the host's nav bar.
     */
    public WuShengXiaoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/shengxiao/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * An empty or null webTitle picks the container type without a title bar, otherwise the
     * default container is used. Both paths pass the same start URL and the y46 dimension.
     */
    public static void launch(Activity from, String webTitle){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/shengxiao/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, WuShengXiaoFragment.class , bundle);
        else
            FragmentContainerActivity.getInstance()
                    .launch(from, WuShengXiaoFragment.class , bundle);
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
        // The avatar, detail icon and progress bar from the shared layout are hidden, because
        // loading progress is shown through the inherited state view instead.
        this.mIvAvatar.setVisibility(View.GONE);
        this.mIvDetail.setVisibility(View.GONE);
        this.mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
            if (TextUtils.isEmpty(webTitle)) {
                mTvTitle.setText(webTitle);
            } else {
                viewTitleBar.setVisibility(View.GONE);
                setNavBarTitle(webTitle);
            }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The WebView is pulled up by the dimension named in DIMEN_ID: a dimension of 120px
            // gives a top margin of -120, shifting the page up by 120px. If the key is missing,
            // getInt returns 0, the resource lookup throws and the catch keeps the layout's own
            // params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e){

        }

        this.mWvContent.getSettings().setJavaScriptEnabled(true);
        this.mWvContent.setScrollBarStyle(0);
        this.mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This mode is replaced by LOAD_DEFAULT further down, which is the mode in effect when the
        // page loads.
        this.mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.mWvContent.getSettings().setSupportMultipleWindows(false);
        this.mWvContent.getSettings().setUseWideViewPort(true);
        this.mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.mWvContent.getSettings().setDomStorageEnabled(true);
        this.mWvContent.getSettings().setSupportZoom(false);
        this.mWvContent.getSettings().setBuiltInZoomControls(false);
        this.mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
//启动数据库存储api,而且这个api是系统自带的，而且很有用，可以通过js提供的window.localStorage.getItem()取出来
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);//修改网页缓存大小
        // The app cache path is built from the activity's application context, so with no activity
        // attached it is not set.
        if(getActivity()!=null)
        {
            String appCachePath = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked during loading until the chrome client sees progress 100, so
        // text renders before images are fetched.
        this.mWvContent.getSettings().setBlockNetworkImage(true);
        this.mWvContent.requestFocusFromTouch();
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 19 images are not loaded automatically at first, and onPageFinished turns this
        // back on.
        if (currentapiVersion >= 19) {
            this.mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            this.mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        this.mWvContent.loadUrl(mUrl);

        initListener();
        // Reload always loads the start URL again, not the page the WebView last showed.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Forwards the title only when webTitle is not the constructor's marker value and the host is
     * a FragmentContainerActivity; otherwise it does nothing.
     */
    private void setNavBarTitle(String title){
        if (!"NewCPWebViewMyFragment".equals(webTitle)){
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        this.mWvContent.getSettings().setJavaScriptEnabled(true);
        this.mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // mStateView is inherited from BaseFragment. Each page start shows its loading
                // state until onPageFinished or onReceivedError replaces it.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // A 30-second timer ticking every 500 ms; the previous one is cancelled first, so
                // at most one is held.
                mHideTimer = new CountDownTimer(30000, 500) {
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
                // Once a page has finished, every URL except the start URL is intercepted, and
                // returning true keeps the WebView on the current page. The start URL, or any URL
                // before then, returns false and loads inline.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http")||url.startsWith("https")){
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            // Web links open in a new detail fragment while this WebView stays on
                            // its page, and one listed URL is neither opened nor loaded.
                            WuShengXiaoDetailFragment.launch(getActivity(), url);
                        }
                    }else {
                        try{
                            // Non-http schemes go to an external app, and the WebView stays on the
                            // current page. A missing handler throws and the exception is
                            // dropped.
                            Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        }
                        catch(Exception e){

                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on where loadData switched it off for older
                // API levels.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, one starting with a listed error-page prefix, or one containing
                // the SSL handshake text counts as a failed load. The empty state is shown and
                // isPageOk stays false, so links are not yet intercepted.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (title.contains("走势图带连线")){
                        // Cuts the title just before "带连线", so "X走势图带连线Y" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no webTitle, the title bar is shown and takes the page's own title.
                    // Otherwise the fixed webTitle is used both in the bar text and for the host's
                    // nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each pair redefines hideFooter1 and then calls it, hiding the first header,
                    // the first element of three classes and the first footer. Every call is a
                    // separate script, so one that fails because its element is missing does not
                    // stop the next.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('header')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_plus')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_top')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Set before loadFinish, so a subclass hook already sees link interception
                    // switched on.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            // This overload also reports failed subresources, but only a main-frame failure
            // switches to the empty state.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        this.mWvContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 lifts the image block set in loadData. The block is never set
                // again, so later pages load images at once.
                if(newProgress==100){
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Hook called after the page-cleanup scripts and before the content state is shown; it is
     * empty here for subclasses to override.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the host activity, which closes this page together with its container.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //调用系统浏览器来下载
            //intent 解析完整的【网站】uri
            Uri uri = Uri.parse(url);
            // Opens the download URL in whatever app handles VIEW for it. With no such app,
            // ActivityNotFoundException is caught and the download is skipped without notice.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
