/*
 * Shows a web page in a WebView inside a fragment, with a title bar, a reload view and an
 * inherited state view that follows page-load events. loadData reads the url, title and margin
 * dimension from the arguments, configures the WebView, loads the url, and then calls initListener
 * to attach the clients. When a page finishes, either the empty state is shown for a missing or
 * error title, or the title is set, scripts hide page elements, isPageOk is set and the content is
 * shown. Once isPageOk is true, tapped links other than the start url leave this WebView.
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
public class JYTHomeFragment extends BaseFragment {

    /**
     * Returning null means this fragment runs without a presenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Argument keys shared by launch, the constructor and loadData.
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
    protected
    View viewTitleBar;

    @Bind(R.id.layoutReload)
    TextView mTvReload;

    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    @Bind(R.id.wv_content)
    protected
    WebView mWvContent;

    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Becomes true only after a page finishes with an acceptable title, and is never reset. Until
     * then, shouldOverrideUrlLoading lets every url load here.
     */
    boolean isPageOk = false;

    /**
     * Builds the same arguments as the constructor but with the caller's title. An empty title
     * picks the container variant without a title bar.
     */
    public static void launch(Activity form, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL,
                "https://www.jiyuntang.com/sitemap");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y1);

        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(form, JYTHomeFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(form, JYTHomeFragment.class, bundle);
        }

    }

    /**
     * Default arguments use a sentinel title that setNavBarTitle ignores, so the container's title
     * is left alone.
     */
    public JYTHomeFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL,
                "https://www.jiyuntang.com/sitemap");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Avatar, detail icon and progress bar are unused here, so they are hidden before loading.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the dimension whose id is stored under DIMEN_ID,
            // which pulls the WebView up by that amount. If the id is missing (0), getDimension
            // throws and the catch keeps the layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //关闭webview中缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 开启 DOM storage API 功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        //设置缩放用户看不见
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //自适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings mws = mWvContent.getSettings();
        mws.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        mws.setAppCacheMaxSize(1024 * 1024 * 8);    //设置缓冲大小，我设的是8M
        if (getActivity() != null) {
            // The path is taken only when the fragment is attached, since getActivity can be null
            // otherwise.
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            mws.setAppCachePath(appCacheDir);
        }
        mws.setAllowFileAccess(false);
        //支持APP caching
        mws.setAppCacheEnabled(true);
        mws.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19)
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Network images stay blocked until onProgressChanged sees 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below KitKat, automatic image loading starts off and onPageFinished switches it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl is also the url that the reload view and shouldOverrideUrlLoading compare against.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();
        // Reload always returns to the start url, not to whatever page is currently shown.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String webTitle) {
        // The sentinel title from the default constructor never reaches the container's nav bar.
        // Other titles are set only when hosted by FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle))
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(webTitle);
            }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading state is shown for every page start, including redirects.
                mStateView.showLoading();
                new CountDownTimer(30 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();

            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    String url) {
                // Returning false lets this WebView load its own start URL itself, and any URL
                // before the page has loaded.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                // Any url beginning with "http" covers both http and https. One exact address is
                // swallowed by returning true without opening anything.
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (url.equals("https://m.meiguoshenpo.com/")) {
                        return true;
                    } else {
                        // Passing an empty title makes the new screen use the title-less container
                        // variant.
                        JYTHome1Fragment.launch(getActivity(),url,"");
                    }
                } else {
                    //完全的打电话、地图接入
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the system to pick any
                        // activity that can handle the url. If none exists, the exception is
                        // swallowed and the tap does nothing.
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                    } catch (Exception e) {
                    }
                }

                // Once the page has loaded, any URL other than the start URL is never loaded by
                // this WebView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables automatic image loading for the pre-KitKat case where loadData turned
                // it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title or a known error-page title falls through to the empty state
                // instead of showing content.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    if(title.contains("走势图带连线")){
                        // Cuts the title before the suffix, so "X走势图带连线Y" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each script first defines hideFooter1 and then calls it, so each call runs
                    // the most recent definition. The first pair hides the first element with
                    // class g-hd, the second pair the first element with class g-ft.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('g-hd')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('g-ft')[0].style.display='none';}");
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
                    // From here on, shouldOverrideUrlLoading sends every url except mUrl out of
                    // this WebView.
                    isPageOk = true;
                    // loadFinish runs after the scripts and before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();

                } else {
                    //标题为空或为错误页的话 显示空页面
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only called on API 23 and up. It also fires for failing
                // subresources, so only a main-frame failure shows the empty state.
                super.onReceivedError(view, request, error);
                //加载失败 显示空页面
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 is used as the signal to unblock the network images blocked in
                // loadData.
                if (newProgress == 100) {
                    //修复 有网络图片 却不能显示的bug 可以用来代表网页加载完成
                    mWvContent.getSettings().setBlockNetworkImage(false);

                }
            }
        });
    }

    /**
     * Empty hook that a subclass can override to act on a successfully loaded page.
     */
    protected void loadFinish(WebView mWvContent) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Downloads are not saved by the WebView. The url is handed to any activity that can view it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // If no activity handles the url, the exception is swallowed and the download is
            // silently skipped.
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
