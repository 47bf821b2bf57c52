/*
 * Shows a fixed mobile web page in a WebView inside a fragment, hides some of the page's elements
 * with injected JavaScript, and sends later link taps elsewhere. Arguments carry the URL, an
 * optional title and a dimension id; loadData reads them, configures the WebView, loads the URL
 * and then installs the clients in initListener. The WebViewClient moves a shared state view
 * through loading, content and empty states. It sets isPageOk after the first good page, so
 * shouldOverrideUrlLoading starts opening other http links in MinSuZTDetailFragment and other
 * schemes through the system. mHideTimer is shared between onPageStarted and onDestroy, which
 * cancels it.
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
public class MinSuZTFragment extends BaseFragment {

    private String mUrl;
    private String webTitle;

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
    /**
     * Becomes true after the first page finishes with an acceptable title and is never reset, so
     * from then on every URL other than the start URL is intercepted.
     */
    boolean isPageOk = false;

    /**
     * Re-hides page elements while a page loads; it is replaced on each page start and cancelled
     * in onDestroy.
     */
    private CountDownTimer mHideTimer;

    /**
     * Argument keys read back in loadData; DIMEN_ID holds a dimension resource id, not a pixel
     * value.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Fills default arguments so a fragment built without launch still loads the start page; its
     * title is the marker string that setNavBarTitle ignores.
     */
    public MinSuZTFragment() {
        Bundle arguments = new Bundle();
        arguments.putString(URL, "https://m.meiguoshenpo.com/zhuanti/minsu/");
        arguments.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        arguments.putInt(DIMEN_ID, R.dimen.y55);
        setArguments(arguments);
    }

    /**
     * Builds arguments with the caller's title and a different dimension id than the constructor
     * uses, then starts the container activity. An empty or null title picks the NoTitleBar
     * container type; any other title uses the default one.
     */
    public static void launch(Activity activity, String title) {
        Bundle arguments = new Bundle();
        arguments.putString(URL, "https://m.meiguoshenpo.com/zhuanti/minsu/");
        arguments.putString(WEB_TITLE, title);
        arguments.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(title)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(activity, MinSuZTFragment.class, arguments);
        } else {
            FragmentContainerActivity.getInstance()
                    .launch(activity, MinSuZTFragment.class, arguments);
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
    protected void loadData() {

        // Avatar, detail icon and progress bar are hidden before anything loads.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // webTitle also steers onPageFinished, which shows either the page's own title or this
        // fixed one.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // getDimension returns pixels as a float, and the negated value is cast to int,
            // truncating toward zero: 55.7 px gives a top margin of -55. If DIMEN_ID is absent, id
            // 0 makes getDimension throw, and the empty catch leaves the WebView's layout params
            // as they were.
            layoutParams.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParams);
        } catch (Exception e) {

        }
        // JavaScript must be on for the javascript: URLs that hide page elements.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 不使用缓存，只从网络获取数据
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //设置webview推荐使用的窗口
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        //不支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 MB app cache limit (1024 * 1024 * 8 = 8,388,608 bytes); the cache path is set only
        // when the fragment is attached to an activity.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = null;
        if (getActivity() != null) {
            //设置Application Caches缓存目录
            appCachePath = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        //设置允许访问文件数据
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // Replaces the LOAD_NO_CACHE mode set above, so normal cache rules are the ones that
        // apply.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Compatibility mode lets a secure page load some insecure sub-resources instead of
            // blocking them all.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until the Chrome client sees progress reach 100.
        mWvContent.getSettings().setBlockNetworkImage(true);
        //点击之后的WebView，就可以处理网页中需要键盘的activity
        mWvContent.requestFocusFromTouch();

        // Below KitKat, images start off, and onPageFinished turns automatic loading on once the
        // page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Webview的下载监听 设置下载监听器

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The URL is kept in mUrl because shouldOverrideUrlLoading compares links against it and
        // the reload view reloads it.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view reloads the start URL, not the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Checks the webTitle field, not the argument: when it holds the constructor's marker string,
     * or the host is another activity type, the nav bar title is left alone.
     */
    private void setNavBarTitle(String title) {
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
                // Every page start, including redirects and links kept in this view, returns the
                // state view to loading.
                mStateView.showLoading();
                // Each page start runs a 30 s timer with 500 ms ticks, about 60 ticks. Every
                // tick hides the elements again, so content added after load is caught too. A new
                // page start cancels the previous timer, and the timer ends with the fragment.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Each pair defines hideFooter1 and then calls it; the new definition
                        // replaces the last, so each call hides one element. If that element is
                        // absent, the call throws in the page, but the next loadUrl still runs as
                        // a separate script.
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
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Loads of the start page, and any load before the page has finished, stay in this
                // view (returns false). Every other URL is consumed (returns true).
                if (isPageOk && !url.equals(mUrl)) {
                    // startsWith("http") already matches https URLs. Web links open in
                    // MinSuZTDetailFragment, except the site's root address, which is swallowed
                    // without any navigation.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            MinSuZTDetailFragment.launch(getActivity(), url);
                        }
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves the action, category and
                            // data to choose the receiving app. If no app handles the scheme, the
                            // exception is swallowed.
                            in.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                in.setSelector(null);
                            }
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    // Reached for every intercepted URL, including the root address and schemes
                    // that no app handles, so none of them load in this view.
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Undoes the pre-KitKat setting from loadData once the page is done.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a title starting with one of the listed error-page texts, or one
                // naming an SSL handshake failure counts as a failed load and shows the empty
                // state.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    // Cuts the title at the first 带连线, e.g. "abc走势图带连线" becomes "abc走势图".
                    if (title.contains("走势图带连线")) {
                        int num = title.indexOf("带连线");
                        title = title.substring(0, num);
                    }
                    // With no title argument, the bar is shown with the page's own title;
                    // otherwise the fixed title is used for both the text and the container's nav
                    // bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Hides the same elements once at finish, since the timer only ticks every 500
                    // ms.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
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
                    // Set only after a good page; this is what turns on link interception.
                    isPageOk = true;
                    // Subclass hook, run before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame request error switches to the empty state; sub-resource
                // errors are ignored.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Lifts the image block set in loadData once loading is complete.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }

            }
        });

    }

    /**
     * Does nothing here; subclasses can override it to act on the finished WebView.
     */
    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Cancelled before super so that no tick calls loadUrl after the fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Hands any download to the system as an ACTION_VIEW intent for its URL instead of downloading
     * in the WebView; if no app matches, the request is dropped.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

        }
    }
}
