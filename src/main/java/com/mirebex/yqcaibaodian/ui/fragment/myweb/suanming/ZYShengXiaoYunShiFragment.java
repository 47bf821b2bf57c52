/*
 * Shows a web page in a WebView inside a FragmentContainerActivity, with loading, empty and
 * content states. launch or the url constructor put the URL, title and top offset into the
 * arguments, and loadData reads them back. loadData sets up the title, a negative top margin and
 * the WebView settings, loads the URL, and then calls initListener to install the clients. After
 * the first page finishes with a normal title, isPageOk is set, and later link taps open a detail
 * fragment or an external app. Popup windows open into a single spare WebView, which onDestroy
 * releases along with the timer.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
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
 * The system rebuilds the fragment with the empty constructor, so the state set by the url
 * constructor survives only in the arguments Bundle it stores.
 */
@SuppressLint("ValidFragment")
public class ZYShengXiaoYunShiFragment extends BaseFragment {

    /**
     * Argument keys are written by launch and the url constructor and read in loadData.
     */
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
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    /**
     * This is the starting URL from the arguments. Navigations to it are never intercepted, and
     * the reload view loads it again.
     */
    private String mUrl;
    private String webTitle; //webview 标题
    private WebView mPopupWebView;
    /**
     * This thirty-second timer is restarted on every page start. Its callbacks are empty, and it
     * is only ever cancelled.
     */
    private CountDownTimer mHideTimer;
    /**
     * Becomes true once a page finishes with a normal title. Until then, every navigation loads in
     * place.
     */
    boolean isPageOk = false;

    /**
     * A non-empty title selects the default container, which has a nav bar; an empty or null title
     * selects NoTitleBar. The y46 dimension later becomes the WebView's negative top margin.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://shengxiao.example/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ZYShengXiaoYunShiFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ZYShengXiaoYunShiFragment.class, bundle);
        }
    }

    /**
     * 构造函数
     *
     * @param url webview地址
     */
    public ZYShengXiaoYunShiFragment(String url) {
        // The sentinel title NewCPWebViewMyFragment makes setNavBarTitle skip the container's nav
        // bar, and y1 sets the top offset.
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    public ZYShengXiaoYunShiFragment() {
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the fragment drives the WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // When the argument title is non-empty, the in-page title bar is hidden and the title goes
        // to the container's nav bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // The dimension becomes a negative top margin, so a 46-pixel value gives a margin of
            // -46. A missing DIMEN_ID falls back to id 0, which getDimension rejects with an
            // exception; the exception is swallowed and the default layout is kept.
            float dimensionPixelOffset = getResources().getDimension(getArguments().getInt(DIMEN_ID, 0));
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - dimensionPixelOffset), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); //滚动条覆盖在内容内部
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT is set further down on the same settings object, so this no-cache mode does
        // not stay in force.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        //支持多重窗口
        mWvContent.getSettings().setSupportMultipleWindows(true);
        mWvContent.getSettings().setUseWideViewPort(true); //支持viewport
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false); //不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); // 隐藏缩放按钮
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //排版适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); //8M
        if (getActivity() != null) {
            // The cache path is set only while the fragment is attached to an activity; getDir
            // creates the private directory when needed.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //5.0以上声明支持混合加载
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked while the page loads. onProgressChanged unblocks them at 100
        // percent, so the text appears first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Below KitKat, automatic image loading stays off until progress reaches 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are handed to an external ACTION_VIEW activity rather than fetched by the
        // WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view always loads the original argument URL, not the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * 设置导航栏标题
     *
     * @param title 标题
     */
    private void setNavBarTitle(String title) {
        // This checks the webTitle field, not the title parameter, so the url constructor's
        // sentinel suppresses all nav bar updates. The title is also applied only when the host is
        // a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        //响应js代码
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            /*
                 * 开始加载页面
                 */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // mStateView is inherited from BaseFragment. The loading state shows on every page
                // start, including reloads and in-place navigations.
                mStateView.showLoading();
                // The previous timer is cancelled before it is replaced, so at most one timer
                // runs.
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

            /*
             * 拦截链接跳转
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before isPageOk is set, or when the URL is the starting one, returning false
                // loads the link in place. After that, http(s) links open
                // ZYShengXiaoYunShiDetailFragment and other schemes go to an external activity,
                // and returning true stops the in-place load.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        ZYShengXiaoYunShiDetailFragment.launch(getActivity(), url);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves the intent to be resolved
                            // by its data and its browsable category. If no app handles the
                            // scheme, startActivity throws and the exception is swallowed.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {

                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }

            /*
             * webView在加载URL后获得其标题
             */
            @Override
            public void onPageFinished(WebView view, String url) {

                String title = view.getTitle();
                // A null title or a known error-page title shows the empty state. In that case
                // isPageOk is left unchanged, so links keep loading in place.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (title.contains("走势图带连线")) {
                        // This cuts the title just before the 带连线 suffix; for example, 走势图带连线X
                        // becomes 走势图.
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // Without an argument title, the in-page bar is shown with the document's
                    // title; otherwise the argument title is used.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each pair redefines hideFooter1 and then calls it to hide one page element.
                    // A missing element makes only that single call fail inside the page.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('header')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sx_address f16')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('dede_pages')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('bazism_mainar2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sx_footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('btn_top').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Unlike the other scripts, this one hides every element with class sx_split,
                    // not just the first.
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByClassName('sx_split');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('dede_pages')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('bazism_mainar2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Link taps are intercepted from this point on, and loadFinish gives
                    // subclasses a hook once the page is ready.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only main-frame failures show the empty state; failed subresources are ignored.
                // This overload is called only on API 23 and above.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress images are unblocked, which completes the deferred image
                // loading set up in loadData.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                    mWvContent.getSettings().setLoadsImagesAutomatically(true);
                }

            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Only one popup WebView is kept; the previous one is destroyed before the new one
                // replaces it.
                if (mPopupWebView != null) {
                    mPopupWebView.destroy();
                }
                WebView newWebView = new WebView(getActivity());
                mPopupWebView = newWebView;

                // The new WebView is handed back through the message's WebViewTransport, and
                // sendToTarget lets the page's new window open into it. The popup is not added to
                // any layout here.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation in the popup is cancelled: http(s) URLs open in a
                        // detail fragment, and all others are dropped.
                        if (url.startsWith("http") || url.startsWith("https")) {
                            ZYShengXiaoYunShiDetailFragment.launch(getActivity(), url);
                        }
                        return true;
                    }
                });
                return true;
            }

        });

    }

    /**
     * 页面执行完 子类实现
     *
     * @param webView 当前页面
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * 下载监听
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads go to whatever activity handles the URL, and a missing handler is ignored.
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

    @Override
    public void onDestroy() {
        // The timer and popup WebView are released before the base class tears down, and both
        // fields are nulled.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        if (mPopupWebView != null) {
            mPopupWebView.destroy();
            mPopupWebView = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity, not just this fragment, and it requires the
        // fragment to be attached.
        getActivity().finish();
    }
}
