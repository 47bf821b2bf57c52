/*
 * Shows one fixed web page in a WebView and restyles it by hiding page elements with injected
 * JavaScript. The constructor and launch fill an arguments bundle with the address, title and a
 * dimension id, and loadData reads them to size, configure and load the WebView. The WebViewClient
 * switches the state view between loading, empty and content. On each page start it runs a timer
 * that re-hides elements every 500 ms, and it repeats the hiding once the page finishes. After the
 * first good page finishes, isPageOk is set and link taps open elsewhere. onDestroy cancels the
 * timer.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
 * MyWebview页面
 */
@SuppressLint("ValidFragment")
public class ZhouGongJieMengFragment extends BaseFragment {

    /**
     * Argument keys shared by the constructor, launch and loadData; they must match on both the
     * writing and the reading side.
     */
    public static final String URL = "url";

    public static final String WEB_TITLE = "webTitle";

    /**
     * The stored value is a dimension resource id, not a size; loadData turns it into pixels for a
     * negative top margin.
     */
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    /**
     * Hidden when a title is passed in, and shown again in onPageFinished when the page supplies
     * the title.
     */
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    /**
     * 所展示的url
     */
    private String mUrl;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * An empty value means the header takes the page's own title; a non-empty value is shown
     * instead of it.
     */
    private String webTitle;

    /**
     * Default arguments let the fragment work when it is created with no bundle. The title value
     * here is the one setNavBarTitle skips, so a default-built fragment never renames the host's
     * bar.
     */
    public ZhouGongJieMengFragment() {
        Bundle mBundle = new Bundle();
        mBundle.putString(URL, "https://m.meiguoshenpo.com/jiemeng/");
        mBundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        mBundle.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(mBundle);
    }

    public static void launch(Activity mContext, String title) {
        Bundle mBundle = new Bundle();
        mBundle.putString(URL, "https://m.meiguoshenpo.com/jiemeng/");
        mBundle.putString(WEB_TITLE, title);
        mBundle.putInt(DIMEN_ID, R.dimen.y46);
        // An empty or null title opens the container without its title bar; any other title uses
        // the default container, whose bar setNavBarTitle can fill.
        if (TextUtils.isEmpty(title)) {
            FragmentContainerActivity
                    .getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(mContext, ZhouGongJieMengFragment.class, mBundle);
        } else {
            FragmentContainerActivity
                    .getInstance()
                    .launch(mContext, ZhouGongJieMengFragment.class, mBundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all work happens in this fragment and its WebView callbacks.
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
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty webTitle the header stays visible with empty text until onPageFinished
        // fills it. Otherwise the fragment's own bar is hidden and the host's bar is used.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The dimension is applied as a negative top margin, pulling the page up. For example,
            // a resource of 46 px gives a margin of -46. A missing id makes getDimension throw,
            // and the catch keeps the layout's own parameters.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Cache mode is set again further down to LOAD_DEFAULT, and that later value is the one in
        // effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        //不支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        //不显示缩放工具
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //自适应屏幕
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        //开启缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        //设置缓存路径
        if (getActivity() != null) {
            // The cache directory is set only while the fragment is attached; otherwise the
            // WebView's default path remains.
            String appCachePath = getActivity().getApplicationContext().getDir("cache", 0).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        //设置缓存模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until the chrome client reports 100% progress, so text
        // appears first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        //设置webview在4.4或以上系统加载图片的模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl is kept for the reload button and for the check in shouldOverrideUrlLoading that
        // lets the start address load here.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();
        // Reload always returns to the start address, not to whatever page failed.
        mTvReload.setOnClickListener((View v) -> mWvContent.loadUrl(mUrl));
    }

    /**
     * The title goes to the host's bar only when the host is FragmentContainerActivity and
     * webTitle is not the constructor's default value.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)
                && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    /**
     * Downloads are handed to whichever app handles ACTION_VIEW for the address. If none exists,
     * the exception is swallowed and the download silently does nothing.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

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

    boolean isRedirect = false;
    /**
     * Set by the first successfully finished page and not reset in this class, so from then on
     * link taps are intercepted.
     */
    boolean isPageOk = false;
    /**
     * At most one timer runs; each page start cancels the last one before creating a new one.
     */
    private CountDownTimer countDownTimer;

    /**
     * 初始化监听
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
                //加载期间每500毫秒隐藏一次页面元素，持续30秒
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // 30000 ms with a 500 ms interval gives roughly 60 ticks, so elements the page
                // inserts late during the first 30 seconds are hidden again.
                countDownTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair redefines hideFooter1 and then calls it, so every call hides a
                        // different element. If an element is absent, the script error stays
                        // inside that one call.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();

            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                boolean isContains = false;
                // The starting URL, or any URL before the first page finishes, returns false and
                // loads here. Every other URL is consumed so this WebView does not navigate away.
                if (isPageOk && !url.equals(mUrl)) {
                    isContains = true;
                    //http链接在详情页打开，其他协议交给系统处理
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            ZhouGongJieMengDetailFragment.launch(ZhouGongJieMengFragment.this.getActivity(), url);
                        }
                    } else {
                        try {
                            // Clearing the component and the selector leaves only the action, data
                            // and browsable category to choose a handler. Any failure is ignored,
                            // and the tap is still consumed.
                            Intent in = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                in.setSelector(null);
                            }
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                }
                return isContains;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the images that were disabled below KitKat, once the page's text is in
                // place.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = view.getTitle();
                // A null title or a known error-page title shows the empty state. isPageOk stays
                // unchanged, so links are still not intercepted.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // Cuts the title before the marker. For example, "X走势图带连线Y" has the marker at
                    // index 4, giving "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty webTitle makes the page's title the header text; otherwise the
                    // passed-in title is kept, both here and in the host's bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Runs the same four hiding steps as the timer once more, after the page has
                    // finished loading.
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementById('INFO_LOAD_24_3').style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('footer_box')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('iconfont icon-home')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementById('NAV2_BOX').style.display='none';" +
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
                    // Set before loadFinish and showContent, so a subclass hook already sees link
                    // interception active.
                    isPageOk = true;
                    // An empty hook for subclasses; the loading state is already handled by this
                    // method.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is only called from API 23 and also fires for failed subresources,
                // so only a main-frame failure switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 marks the end of the load, and network images are then allowed through.
                if (newProgress == 100) {
                    //页面加载完成后再加载网络图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * 加载完毕，此时，子类不用处理Loading状态了
     *
     * @param webView
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Cancelling the timer stops ticks from injecting script into the WebView after the fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    //按键监听
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back finishes the whole host activity, not only this fragment.
        getActivity().finish();
    }
}
