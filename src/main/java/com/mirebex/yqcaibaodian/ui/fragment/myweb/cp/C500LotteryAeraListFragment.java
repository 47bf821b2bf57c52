/*
 * Shows one web page in a WebView inside FragmentContainerActivity. launch or the String
 * constructor stores the URL, a dimension id and a title in the arguments. loadData reads them,
 * configures the WebView, loads the URL and installs the clients through initListener. The
 * WebViewClient drives mStateView: loading on each page start, empty for error titles or
 * main-frame errors, content otherwise. It also hides two page elements by script. After the first
 * good page sets isPageOk, any other URL opens outside this WebView. loadFinish is an empty hook
 * that runs just before the content is shown.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.CPWebView500Activity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * Android recreates fragments through the no-argument constructor and restores the arguments
 * bundle, so the values passed to setArguments survive recreation.
 */
@SuppressLint("ValidFragment")
public class C500LotteryAeraListFragment extends BaseFragment {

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
     * These are argument keys shared by launch, the String constructor and loadData.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";

    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Stays false until onPageFinished accepts a page title; shouldOverrideUrlLoading reads it to
     * decide whether to intercept a link.
     */
    boolean isPageOk = false;

    public C500LotteryAeraListFragment() {}

    /**
     * The title "NewCPWebViewMyFragment" works as a marker: setNavBarTitle sees it and leaves the
     * host's nav bar unchanged.
     */
    public C500LotteryAeraListFragment(String url) {
        Bundle mBundle = new Bundle();
        mBundle.putString(URL, url);
        mBundle.putInt(DIMEN_ID, 0);
        mBundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");

        setArguments(mBundle);
    }

    /**
     * 启动页面
     */
    public static void launch(Activity from) {
        Bundle mBundle = new Bundle();
        mBundle.putString(URL, "https://m.500.com/info/kaijiang/dflottery/");
        mBundle.putInt(DIMEN_ID, 0);
        mBundle.putString(WEB_TITLE, "地方开奖");

        // The bundle travels to FragmentContainerActivity, which is expected to attach this
        // fragment with it as arguments.
        FragmentContainerActivity.getInstance().launch(from, C500LotteryAeraListFragment.class, mBundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter; the page is driven entirely by the WebView callbacks.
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

        // With an empty title, mTvTitle gets that empty text and the bar stays. With a title, the
        // in-page bar is hidden and the title goes to the host's nav bar.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // 这里做适配设置
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // 设置字符集
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // A later setCacheMode(LOAD_DEFAULT) call on the same settings replaces this, so pages
        // load with LOAD_DEFAULT.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //缓存
        // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 使用宽视口
        mWvContent.getSettings().setUseWideViewPort(true);
        // 支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 设置开启DOM存储功能
        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false);  //支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);  //缩放的控件
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //单列布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // Same settings object as above; the app cache limit set next is 1024*1024*8 = 8,388,608
        // bytes.
        WebSettings webseting = mWvContent.getSettings();
        // 设置开启DOM存储功能
        webseting.setDomStorageEnabled(true);

        // 设置应用缓存的大小
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // 设置应用缓存路径
        if (getActivity() != null) {
            // The cache directory is set only while the fragment is attached; it lives under the
            // app's private "cache" dir.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        // 设置 AppCache 可用
        webseting.setAllowFileAccess(true); // 可以读取文件缓存
        webseting.setAppCacheEnabled(true); //是否使用缓存
        // 缓存模式如下：
        //LOAD_CACHE_ONLY: 只读取本地缓存
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_DEFAULT: 根据cache-control决定是否从网络上取数据(默认模式)
        //LOAD_CACHE_NORMAL: API level 17中已经废弃, 从API level 11开始作用同 LOAD_DEFAULT 模式(默认模式)
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            //重点  5.0以上开启混合模式加载
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // On API 19 and up images load at once. Below 19 they start off, and onPageFinished turns
        // them on after the first page.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Download links are handed to another app through an ACTION_VIEW intent instead of being
        // saved here.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl also serves as the reference URL that shouldOverrideUrlLoading compares against.
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);
        // Besides installing the clients, initListener turns JavaScript on again.
        initListener();

        // Reload always returns to the original mUrl, not to whatever page was last shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    private void setNavBarTitle(String title) {
        // The check uses the webTitle field, not the title argument, and only acts when the host
        // is FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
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
                // This fires for every page start, redirects included, so each one shows the
                // loading state again.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Once the first page has loaded (redirects before that load in place), an exact
                // string compare is used, so any difference from mUrl (even a trailing slash or
                // fragment) counts as leaving the page. Returning true keeps this WebView on the
                // list.
                boolean redirect = false;
                if (isPageOk && !url.equals(mUrl)) {
                    redirect = true;
                }
                if (redirect) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // A URL starting with "http" opens in CPWebView500Activity with 0 as the
                        // second value.
                        CPWebView500Activity.launch(getActivity(), url, 0);
                    } else {
                        // Any other scheme, for example "tel:123", is offered to the system. An
                        // exception, such as no matching app, only shows a toast.
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This turns on the image loading that loadData left off below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or a title matching a known error page, counts as a failed load.
                // mStateView shows empty and isPageOk stays false, so links keep loading in place.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each script is defined in one loadUrl and run in the next. One hides the
                    // element with id uiHead, the other the element with id touch-nav.
                    view.loadUrl("javascript:function hideFooter(){" + "document.getElementById('uiHead').style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");

                    view.loadUrl("javascript:function hideFooter1(){" + "document.getElementById('touch-nav').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // This is set only after a page is accepted, so redirects before the first
                    // success are never intercepted.
                    isPageOk = true;
                    // Subclasses get the loaded view here, before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Also called for failed subresources; only a main-frame error switches the page to
                // the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress is ignored; mPbLoading was hidden in loadData and mStateView alone shows
        // loading.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

            }
        });
    }

    /**
     * Empty by default; it is called once per accepted page from onPageFinished.
     */
    protected void loadFinish(WebView view) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The back button closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * 文件下载的回调
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // The download URL is parsed as is and sent as ACTION_VIEW. If no app can handle it,
            // ActivityNotFoundException ends in the same failure toast.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }

        }
    }
}
