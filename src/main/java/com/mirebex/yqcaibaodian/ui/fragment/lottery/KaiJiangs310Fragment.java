/*
 * Shows a fixed lottery-results web page in a WebView, using arguments that the no-arg constructor
 * fills in itself. loadData sets up the title bar, negative top margin, WebView settings and
 * download handler, then starts loading the URL and calls initListener to install the clients. The
 * WebViewClient moves the inherited state view from loading to empty or content, judged by the
 * page title. The isPageOk flag, set on the first good page, decides whether later link clicks
 * load in this WebView or are sent elsewhere.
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
public class KaiJiangs310Fragment extends BaseFragment {

    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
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
    boolean isRedirect = false;
    /**
     * Stays false until onPageFinished sees a usable title; while false, shouldOverrideUrlLoading
     * lets every navigation, including redirects of the start page, load here.
     */
    boolean isPageOk = false;

    /**
     * Arguments are built here rather than by a caller, so every instance loads the same page with
     * the same title marker and dimension id.
     */
    public KaiJiangs310Fragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://m.310win.com/info/kaijiang.aspx");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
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
        // With the constructor's non-empty title marker the else branch runs: the built-in title
        // bar is hidden and setNavBarTitle is called, which does nothing for that marker.
        if(TextUtils.isEmpty(webTitle)){
            mTvTitle.setText(webTitle);
        }else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // Shift the page up by the configured dimension to hide the site's own header
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // getDimension returns pixels, so a dimension of 48px gives a top margin of -48. If
            // DIMEN_ID were absent the id would default to 0, getDimension would throw
            // Resources.NotFoundException, and the catch would leave the WebView's layout params
            // as they were.
            layoutParam.setMargins(0, -(int) (getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);

            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }


        // JavaScript must be on for the javascript: URLs queued in onPageFinished to run.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //设置网络加载策略一
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //适应分辨率
        mWvContent.getSettings().setUseWideViewPort(true);
        // Enable embedded plugins.
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //开启DomStorage缓存
        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false);

        /**
         * Should the WebView control be used for zoom control?
         * Specifies whether the WebView should provide on-screen zoom controls when using the
         * setSupportZoom() method. The default is false.
         */
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        //可以显示本地存储
        webseting.setDomStorageEnabled(true);
        //设置应用缓存的大小，并不是说设置就一定会使用这个值
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        //设置应用缓存的访问路径
        if (getActivity() != null) {
            // The cache path is set only while the fragment is attached to an activity; otherwise
            // no path is given.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        //设置可以访问文件
        webseting.setAllowFileAccess(true);
        //设置应用缓存是否可用，默认不可用
        webseting.setAppCacheEnabled(true);
        //设置缓存模式，LOAD_DEFAULT为默认优先使用缓存，若过期，请求网络
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置启用或禁用从安全源（HTTPS），以从不安全来源访问内容（HTTP）的URL计划
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images are held back until onProgressChanged reports 100, where this block is
        // lifted.
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();

        // Below KitKat, automatic image loading starts off and onPageFinished turns it on again,
        // so images there load only once the page has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }


        // Download requests go to MyWebViewDownLoadListener instead of being handled inside the
        // WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);


        // initListener installs the WebViewClient and WebChromeClient whose callbacks drive the
        // state view for the load started above.
        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload always returns to the start URL from the arguments, not to whatever page
                // the WebView last showed.
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * Checks the webTitle field, not the title parameter. The nav bar is updated only when the
     * activity is a FragmentContainerActivity and webTitle differs from the constructor's marker,
     * so with default arguments every call does nothing.
     */
    private void setNavBarTitle(String title) {
        Activity activity = getActivity();
        if(!"NewCPWebViewMyFragment".equals(webTitle) && activity instanceof FragmentContainerActivity){
            FragmentContainerActivity containerActivity = (FragmentContainerActivity) activity;
            containerActivity.setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {

        mWvContent.getSettings().setJavaScriptEnabled(true);


        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including redirects and links followed inside this WebView,
                // switches the state view back to loading until onPageFinished picks empty or
                // content.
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first good page, and for the start URL itself, returning false lets
                // the WebView load the link. After that, any URL starting with "http", which also
                // covers https, goes to Lottery310Fragment.launch with an empty title and the y60
                // dimension. Other schemes are offered to the system through ACTION_VIEW, and
                // returning true keeps this WebView on its current page.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        Lottery310Fragment.launch(getActivity(), url, "", R.dimen.y60);
                    } else {
                        try {
                            // A URL no installed app can open makes startActivity throw; the catch
                            // drops it and the current page stays shown.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on where loadData left it off, below KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                final String title = view.getTitle();
                // A null title, one starting with the listed error-page texts, or one containing
                // the SSL handshake failure text counts as a failed load. The empty view is shown
                // and isPageOk is left unchanged.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    String title1 = title;
                    // For a title such as "XX走势图带连线YY", indexOf finds "带连线" and the substring
                    // keeps only "XX走势图".
                    if(title.contains("走势图带连线")){
                        title1 = title.substring(0,title.indexOf("带连线"));
                    }

                    // A non-empty webTitle from the arguments wins over the page title, and the
                    // title bar keeps the visibility loadData gave it. Only when webTitle is empty
                    // is the bar shown with the page's own trimmed title.
                    if(!TextUtils.isEmpty(webTitle)){
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }else {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title1);
                    }

                    new CountDownTimer(30000, 500) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();

                    // Hide parts of the page via injected scripts
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('menuBottomDiv')[0].style.display='none';}");
                    // Each javascript: URL either defines hideFooter1 or calls it, so every
                    // definition is loaded before its call. A later definition replaces the
                    // earlier one, so each call runs the latest. If a targeted element is missing,
                    // the script fails inside the page without affecting the app.
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('resultPlane').getElementsByTagName('li')[0].style.display='none';}");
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
                    // From here on, shouldOverrideUrlLoading sends every link except the start URL
                    // away from this WebView.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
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

                    // Lifts the network-image block that loadData set before loading began.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }


    /**
     * Empty hook called from onPageFinished after the scripts are queued and before the content
     * view is shown; subclasses can override it.
     */
    protected void loadFinish(WebView view) {
    }
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The fragment must be attached when this runs, because getActivity() returns null
        // otherwise.
        getActivity().finish();
    }

    /**
     * Passes any download URL to the system as an ACTION_VIEW intent and ignores the user agent,
     * disposition, MIME type and length. With no app to handle it, the ActivityNotFoundException
     * is dropped and nothing happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //通过系统提供的浏览器程序呼起网页下载
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
