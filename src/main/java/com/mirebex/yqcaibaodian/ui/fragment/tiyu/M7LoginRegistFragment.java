/*
 * Hosts a WebView that loads a URL passed in the fragment arguments, and moves the inherited state
 * view between loading, empty and content as pages start, finish or fail. Callers use either
 * launch, which picks a container activity by whether a title is given, or the two-argument
 * constructor; both put the URL, a title and a dimension resource id into the arguments bundle.
 * loadData reads that bundle, configures the WebView, loads the URL and calls initListener. The
 * client installed there rewrites the page title and runs injected JavaScript on each finished
 * page, and the reload view requests the same stored URL again.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
public class M7LoginRegistFragment extends BaseFragment {

    /**
     * Argument keys shared by the constructor, launch and loadData; the values written under them
     * must match what loadData reads.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";
    private String webTitle;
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
    private String mUrl;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    public M7LoginRegistFragment() {
    }

    /**
     * Stores the fixed marker title NewCPWebViewMyFragment, which setNavBarTitle checks, so the
     * hosting activity's nav bar title is not changed for fragments made this way. dimenId must
     * name a dimension resource, because loadData shifts the WebView up by its size.
     */
    public M7LoginRegistFragment(String mUrl, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, mUrl);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
        setArguments(bundle);
    }

    /**
     * A null or empty webTitle opens the fragment in a container without a title bar, and any
     * other title uses the default container; the upward shift is always R.dimen.y28 here.
     */
    public static void launch(Activity from, String url, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y28);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.
                    getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, M7LoginRegistFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, M7LoginRegistFragment.class, bundle);
        }
    }

    boolean isRedirect = false;
    boolean isPageOk = false;

    @Override
    protected BasePresenter createPresenter() {
        // This fragment uses no presenter.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if(TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // The top margin is the negative of the DIMEN_ID dimension, which pulls the WebView up
        // over part of its parent; for example, a dimension that resolves to 28.0 pixels gives a
        // margin of -28. A missing or zero id makes getDimension throw, and the catch keeps the
        // layout's own parameters.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0,
                    (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))),
                    0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(0);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The later setCacheMode call with LOAD_DEFAULT replaces this setting.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);

        // 设置WebSettings.LayoutAlgorithm.SINGLE_COLUMN适应屏幕，内容将自动缩放
        mWvContent.getSettings().
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //将图片调整到适合webview的大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // Sets an 8 MB app cache (1024 * 1024 * 8 = 8,388,608 bytes) in the app-private cache
        // directory, but the path is only set when the fragment is attached to an activity.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);

        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets HTTPS pages load some HTTP sub-resources in compatibility mode.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, images load automatically only once onPageFinished turns it back on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is kept so the reload view below can request the same page again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        // Installs the WebView and Chrome clients; the load started above is asynchronous, so they
        // are in place when its page callbacks arrive.
        initListener();

        mTvReload.setOnClickListener((view) -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Hands any download the page starts to another app by opening its URL with ACTION_VIEW,
     * instead of downloading inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With no activity able to view the URI, the download is skipped.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    /**
     * Pushes the title to the hosting activity's nav bar only when the fragment was not built with
     * the marker title and its activity is a FragmentContainerActivity; otherwise it does nothing.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    /**
     * Installs the page callbacks that drive the state view and post-process each finished page.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //页面开始加载时调用
                mStateView.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a known error-page prefix, an SSL handshake failure or a title
                // found inside the URL counts as a failed load. An empty title also lands here,
                // because every URL contains the empty string.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title)
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {

                    // Two page titles are shortened to plain labels before display.
                    if (title.contains("登录7")) {
                        title = "登录";
                    } else if (title.contains("7M手机注册")) {
                        title = "手机注册";
                    }
                    // A non-empty webTitle from the arguments overrides the page's own title in
                    // both the title view and the nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //登陆的logo要改成7m的
                    if (url.contains("login.html")) {
                        String imgsrc = "http://img.example/login_logo.png";
                        // Each javascript: load runs in the page: the first defines hideFootera to
                        // swap the src of the first image in the first login_header element, and
                        // the second calls it, so the two must stay in this order.
                        view.loadUrl(String.format("javascript:function hideFootera(){var img = document.getElementsByClassName('login_header')[0].getElementsByTagName('img')[0];img.src='%s';}", imgsrc));
                        view.loadUrl("javascript:hideFootera();");
                    }else if(url.contains("Fexpert_mine.html")){
                        // Replaces the text of the first txt element with a message that includes
                        // the app name from resources.
                        view.loadUrl(String.format("javascript:function hideFootera(){document.getElementsByClassName('txt')[0].innerHTML='感谢您光临%s，如果您对我们的网站，我们的工作有什么具体的看法和意见，希望您不吝赐教，对我们提出。';}",
                                getResources().getString(R.string.app_name)));
                        view.loadUrl("javascript:hideFootera();");
                    }
                    //去掉7m的footer信息
                    view.loadUrl("javascript:function hideFootera(){document.getElementsByClassName('third')[0].style.display='none';}");
                    // Redefining hideFootera replaces any version set above, so this call only
                    // hides the first element with class third; if the page has no such element,
                    // the script throws inside the page and nothing is hidden.
                    view.loadUrl("javascript:hideFootera();");
                    // Runs the subclass hook after the injected scripts and before the content is
                    // shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // This overload also reports sub-resource failures; only a main-frame failure
                // switches the whole view to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress updates are ignored, and mPbLoading stays hidden as set in loadData.
        mWvContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress){
            }
        });
    }

    /**
     * Empty by default; subclasses can post-process the finished page here.
     */
    protected void loadFinish(WebView webView) {

    }

    public void overrideUrlLoading(WebView webView, String url) {

    }


    /**
     * Finishes the whole hosting activity rather than only leaving this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

}
