/*
 * Shows one web page in a WebView inside a screen hosted by FragmentContainerActivity. The
 * arguments bundle (URL, WEB_TITLE, DIMEN_ID) comes from the constructor or from launch. loadData
 * reads it, sets the title bar and a negative top margin, configures the WebView, loads the URL,
 * and then has initListener attach the page clients. Page events drive mStateView: loading on each
 * start, empty on an error title or a failed main frame, and content after a good finish. On a
 * good finish, scripts hide parts of the page and isPageOk is set. From then on, http links open
 * ZuQiuZiLiaoKuDetail2Fragment, and other schemes go to outside apps.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * 足球资料库
 */
@SuppressLint("ValidFragment")
public class ZuQiuZiLiaoKu2Fragment extends BaseFragment {
    /**
     * These are the bundle keys that loadData reads back. DIMEN_ID holds a dimension resource id,
     * and the size of that dimension becomes the WebView's negative top margin.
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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    /**
     * This is the start URL. The reload button loads it again, and shouldOverrideUrlLoading lets
     * it through even after isPageOk is set.
     */
    private String mUrl;

    boolean isRedirect = false;
    /**
     * It stays false until an onPageFinished passes the title checks, and the shown code never
     * resets it. While it is false, every navigation stays inside this WebView.
     */
    boolean isPageOk = false;
    private String webTitle;

    /**
     * Builds its own bundle, with the title "足球资料库" and the y30 margin, and asks the
     * FragmentContainerActivity instance to show this class with it.
     */
    public static void launch(Activity from) {
        String schemeURL = "https://m.iuliao.com/info";
        Bundle bundle = new Bundle();
        bundle.putString(URL, schemeURL);
        bundle.putString(WEB_TITLE, "足球资料库");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        FragmentContainerActivity.getInstance().launch(from, ZuQiuZiLiaoKu2Fragment.class, bundle);
    }

    /**
     * These are the default arguments. The title "NewCPWebViewMyFragment" is the value that
     * setNavBarTitle checks, and when it is set, the activity's nav bar is left unchanged.
     */
    public ZuQiuZiLiaoKu2Fragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.iuliao.com/info");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y98);
        setArguments(bundle);
    }

    @Override
    public String initTitle() {
        return "足球资料库";
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Page progress is shown through mStateView, not the progress bar, so the bar and both
        // header icons are hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // An empty title keeps the in-layout title bar visible. Any other title hides the bar and
        // goes to the activity nav bar. With the constructor default, the bar is hidden and
        // setNavBarTitle does nothing.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            // The default of 0 is not a valid resource id, so getDimension throws
            // Resources.NotFoundException. The catch then leaves the WebView's layout params as
            // they were.
            int dimenId = getArguments().getInt(DIMEN_ID,0);
            // The float size is cut to whole pixels and negated. For example, a dimension of
            // 98.6px gives a top margin of -98.
            layoutParam.setMargins(0, (int)(0 - getResources().getDimension(dimenId)), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle( /*滚动条风格*/View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");

        // This setting does not last, because setCacheMode(LOAD_DEFAULT) further down replaces it
        // before loadUrl runs.
        mWvContent.getSettings().setCacheMode( /*缓存模式*/WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//启用插件支持

        mWvContent.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWvContent.getSettings().setSupportZoom(false);//设置支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);//设置是否使用内置的缩放机制
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // Set cache size to 8 mb
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);

        if (getActivity() != null) {
            // getDir returns a private directory named after "cache", creating it if needed. It is
            // skipped when the fragment has no activity.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // This mode lets an HTTPS page load some HTTP content.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // From API 19, images load at once. Below that, they start off and onPageFinished turns
        // them on, so the text appears first.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // loadUrl returns before the page loads, so the client that initListener sets right after
        // still gets this page's callbacks.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        //重新加载
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // This checks the webTitle field, not the title argument. So a fragment made with the
        // constructor default never updates the nav bar, whatever title the page gives.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        // The injected javascript: URLs in onPageFinished run only while JavaScript is on.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This fires for every page start, including links followed inside the WebView, so
                // the loading state covers them too.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The start URL, and any URL before the page has loaded, stays in this WebView.
                // Every other link is handled here, and returning true stops the WebView from
                // loading it.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // The subclass hook runs first, and then the link opens in a new detail
                        // screen while this WebView stays on its current page.
                        overrideUrlLoading(view, url);
                        ZuQiuZiLiaoKuDetail2Fragment.launch(getActivity(), url);
                    } else {//处理非网络url
                        try {
                            // A non-web scheme becomes a browsable VIEW intent. With no component
                            // and no selector, the system picks the handler from the action,
                            // category and URI alone.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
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
                // This turns images on for devices below API 19, where loadData started with them
                // off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                        || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // A page title is used only when no title was passed in the arguments.
                    // Otherwise the passed title wins.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each function is defined and then called right away. If an element is
                    // missing, that function throws, except that hideFooter checks 'footer' and
                    // notice_box first.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter5(){document.getElementsByClassName('copyright-info')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    // hideFooter5 is redefined before each call, so each call runs the definition
                    // loaded just above it.
                    view.loadUrl("javascript:function hideFooter5(){document.getElementsByClassName('nav-type header-link clearfix')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    view.loadUrl("javascript:function hideFooter5(){document.getElementsByClassName('top-caidian')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    // It is set only after the scripts are queued, so links are intercepted from
                    // the first good finish onward.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Since API 23 this is also called for failed sub-resources, so only a failed
                // main frame switches the whole screen to the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // The progress callback is empty, so progress never reaches mPbLoading, which stays
        // hidden.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * This hook is empty here. onPageFinished calls it after a good finish, passing the view that
     * has just had its scripts queued.
     */
    protected void loadFinish(WebView webView) {

    }


    /**
     * This hook is empty here. It is called with each intercepted http link just before the detail
     * screen opens.
     */
    public void overrideUrlLoading(WebView view, String url) {

    }

    /**
     * Downloads are not saved here. The URL goes to any app that can view it, and if none can, a
     * toast is shown.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(intent);
            } catch (Exception e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // This finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
