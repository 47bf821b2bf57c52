/*
 * Shows a fixed mobile web page in a WebView hosted by a container activity, and turns link taps
 * on it into detail screens or external intents. launch builds the arguments (URL, title,
 * top-margin dimension) and picks the container style. loadData reads those arguments, configures
 * the WebView, loads the URL and calls initListener to install the page and progress clients. The
 * WebViewClient drives the inherited mStateView through its loading, empty and content states. It
 * sets isPageOk once a page finishes with a usable title, and only then do taps leave this view.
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
public class SuanMing1Fragment extends BaseFragment {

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
     * The page loaded first. The reload button reloads it, and shouldOverrideUrlLoading uses it to
     * keep this address in place.
     */
    private String mUrl;
    boolean isRedirect = false;
    /**
     * Stays false until onPageFinished sees a title that is not an error page. Until then every
     * navigation stays inside this WebView.
     */
    boolean isPageOk = false;

    private String webTitle;

    /**
     * Argument keys shared by the constructor, launch and loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Default arguments, used when the fragment is created without launch. The title value here is
     * the marker that setNavBarTitle skips.
     */
    public SuanMing1Fragment() {
        Bundle bd = new Bundle();
        bd.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bd.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bd.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bd);
    }

    /**
     * An empty title opens a container without a title bar, and any other title uses the default
     * container. The y46 dimension becomes the WebView's negative top margin.
     */
    public static void launch(Activity activity, String webTitle) {
        Bundle bd = new Bundle();
        bd.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bd.putString(WEB_TITLE, webTitle);
        bd.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, SuanMing1Fragment.class, bd);
        } else {
            FragmentContainerActivity.getInstance().launch(activity, SuanMing1Fragment.class, bd);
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
    protected void loadData( ) {

        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // When webTitle is empty, the fragment's own title text is set to it. Otherwise the
        // fragment's title bar is hidden and the title is pushed to the container's nav bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1, -1);
            // The margin is the negative of the argument's dimension, which pulls the page up
            // under the top edge. If DIMEN_ID is absent, getInt returns 0, getDimension throws,
            // and the empty catch keeps the layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This cache mode is replaced by LOAD_DEFAULT further down, and the later call is the one
        // in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWvContent.getSettings().setSupportMultipleWindows(false);

        mWvContent.getSettings().setUseWideViewPort(true);  //将图片调整到适合webView的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false); // 是否支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); // 设置内置的缩放控件,false表示不支持
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWvContent.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);//开启DOM storage API 功能
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，我设的是8M

        // The cache path is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            String appCacheDir = getActivity()
                    .getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE)
                    .getPath();

            webseting.setAppCachePath(appCacheDir);//设置缓存路径
        }
        webseting.setAllowFileAccess(true);//设置可以访问文件
        webseting.setAppCacheEnabled(true);//设置启用缓存

        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        //开启了Mixed Content mode
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Network images stay blocked until onProgressChanged reports 100, which lets the text
        // render first.
        mWvContent.getSettings().setBlockNetworkImage(true);//缓载入图片
        mWvContent.requestFocusFromTouch();
        // Below SDK 19, automatic image loading starts off and onPageFinished switches it on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());


        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        // The clients are installed in the same call as loadUrl, before the page's callbacks can
        // run.
        initListener();
        mTvReload.setOnClickListener((v) -> {

            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * The check reads the webTitle field, not the title argument. When the field holds the
     * constructor's marker, nothing is pushed. Otherwise the title goes to the host, but only if
     * the host is a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if ("NewCPWebViewMyFragment".equals(webTitle)) {

        } else {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }


    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the loading state at the start of every page load, including loads of the
                // start page.
                mStateView.showLoading();

            }

            // The start URL, and any URL before the page has loaded, loads in this view. Once it
            // has, any other http or https link opens in SuanMing1DetailFragment. Any other scheme
            // goes to an external app as a browsable ACTION_VIEW intent. Returning true keeps the
            // WebView from loading it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非首页链接：网页链接进入详情页，其他协议交给系统处理
                boolean result = false;
                if (isPageOk && !url.equals(mUrl)) {
                    // Any URL starting with "http" takes this branch, so an https link opens the
                    // detail screen too.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        SuanMing1DetailFragment.launch(getActivity(), url);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector means the intent resolves only
                            // by its action, data and category.
                            in.setComponent(null);
                            if (Build.VERSION.SDK_INT >= 15) {
                                in.setSelector(null);
                            }
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = view.getTitle();

                // A null title, or one of these error-page titles, shows the empty state and
                // leaves isPageOk unchanged.
                if (null == title ||
                        title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") ||
                        title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // For a title such as "双色球走势图带连线", the text is cut before "带连线", leaving
                    // "双色球走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no webTitle, the fragment's own bar is made visible and shows the page
                    // title. Otherwise the fixed title is shown and forwarded to the container.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each pair defines hideFooter1 and then calls it. The first three pairs hide
                    // the first element with class header, place or footer. If a class has no
                    // element, only that script fails.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('header')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('place')[0].style.display='none';}");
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
                    // From now on, taps on other URLs leave this view.
                    isPageOk = true;
                    // A hook that does nothing here. It runs after the page scripts are queued and
                    // before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload also fires for sub-resource failures, so only a main-frame failure
                // switches to the empty state.
                super.onReceivedError(view, request, error);

                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once loading reaches 100.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView webView) {

    }


    /**
     * Hands each download URL to an ACTION_VIEW intent so another app handles it. If no app can
     * open it, the ActivityNotFoundException is ignored and nothing happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //跳转浏览器下载
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    /**
     * Bound to iv_back through the view binder, and closes the whole host activity.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
