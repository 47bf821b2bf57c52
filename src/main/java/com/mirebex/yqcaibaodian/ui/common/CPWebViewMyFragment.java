/*
 * Shows a web page in a WebView hosted by FragmentContainerActivity. The static launch overloads
 * pack the URL, an optional title and a dimension-resource id into a Bundle and choose the
 * container style; loadData reads them back, configures the WebView and starts the load. Without a
 * title argument the page's own title fills the in-layout bar, and with one the container's nav
 * bar shows it. The WebViewClient set in initListener drives the state view, injects
 * element-hiding scripts and sets isPageOk after the first accepted page, which switches
 * shouldOverrideUrlLoading from letting every address load to intercepting links.
 */
package com.mirebex.yqcaibaodian.ui.common;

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
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * Description: 网页浏览 Fragment
 */
@SuppressLint("ValidFragment")
public class CPWebViewMyFragment extends BaseFragment {
    /**
     * Argument keys shared by launch, the two-argument constructor and loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * Starting address from the arguments. The reload view loads it again, and
     * shouldOverrideUrlLoading compares links against it.
     */
    private String mUrl;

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

    private String webTitle;

    boolean isRedirect = false;
    /**
     * False until onPageFinished accepts a page, and never reset afterwards.
     */
    boolean isPageOk = false;

    /**
     * Passes dimenId 0 and no title, so the page opens in a NoTitleBar container. loadData's
     * margin step then finds no resource and leaves the layout as it is.
     */
    public static void launch(Activity from, String url) {
        launch(from, url, 0);
    }
    public static void launch(Activity from, String url, int dimenId) {
        launch(from,url,null, dimenId);
    }
    /**
     * An empty or null title opens the container without its title bar, and a non-empty one opens
     * the Normal container so setNavBarTitle can show it. getInstance sets the type that launch
     * writes into the intent, so the two calls are chained.
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, CPWebViewMyFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, CPWebViewMyFragment.class, bundle);
        }
    }

    public CPWebViewMyFragment() {
    }

    /**
     * Used to embed the fragment directly instead of through launch. The fixed title is the marker
     * that setNavBarTitle checks, so this instance never writes to a container nav bar. Because
     * the marker is non-empty, loadData still hides the in-layout bar.
     */
    public CPWebViewMyFragment(String newsUrl, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, newsUrl);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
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

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // With an empty title, mTvTitle gets the empty value now and the page title later in
        // onPageFinished. With a non-empty title, the layout's own bar is hidden and the title
        // goes to the container's nav bar.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Pulls the WebView up by the dimension that DIMEN_ID names: a 48dp resource on a
            // density-2 screen gives 96 px, so the top margin is -96. With the default id 0,
            // getDimension throws Resources.NotFoundException and the catch keeps the inflated
            // layout params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // 开启应用缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8388608 bytes for the application cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The cache directory comes from the application context, so a detached fragment sets no
        // cache path.
        if (getActivity() != null) {
            String appcachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appcachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // Replaces the LOAD_NO_CACHE mode set above, so pages follow the normal HTTP cache rules.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, images start disabled so the text renders first, and onPageFinished turns
        // image loading back on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are not saved by the WebView; the listener hands the URL to another app.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view loads the starting address again rather than whatever page is current.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // Skips the marker title from the two-argument constructor. It also does nothing unless
        // the host is a FragmentContainerActivity, and that activity ignores the call when it was
        // started as NoTitleBar.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        //支持javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //如果不设置WebViewClient，请求会跳转系统浏览器
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap faviconms) {
                // Every navigation, including reloads and followed links, puts the state view into
                // loading until onPageFinished or a main-frame error changes it.
                mStateView.showLoading();
            }

            // Until the first page has loaded, every address loads inside the WebView, so a redirect
            // of the starting address stays here. After that only the starting address loads here;
            // every other address returns true and is handled here. An http(s) link goes to the
            // overrideUrlLoading hook, which does nothing here, so it stays unopened unless a
            // subclass overrides the hook. The "http" prefix already matches "https".
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //返回false，交给webView自己处理；返回true，由这里自行处理跳转
                boolean isOverrideUrlLoading = false;
                if (isPageOk && !url.equals(mUrl)) {
                    isOverrideUrlLoading = true;
                    if (url.startsWith("http") || url.startsWith("https") || url
                            .startsWith("https")) {
                        overrideUrlLoading(webView, url);
                    } else {
                        //用外部应用打开链接地址
                        try {
                            // Other schemes go to whichever app handles ACTION_VIEW, and the
                            // WebView stays on the current page. If no app can open the link, the
                            // toast is shown instead.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                }
                return isOverrideUrlLoading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This only matters below API 19, where loadData started with images off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // The title is accepted only if it exists, doesn't start with one of the listed
                // error-page prefixes, isn't contained in the URL and doesn't contain the
                // SSL-handshake error text. Otherwise the state view shows empty and isPageOk
                // keeps its value.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title
                        .startsWith("网页无法打开") && !url.contains(title) && !title.contains
                        ("525: SSL handshake failed")) {
                    // Trims a suffix, since substring stops right before the matched text:
                    // "X走势图带连线" becomes "X走势图" and "X-彩票网" becomes "X".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    } else if (title.contains("-彩票")) {
                        title = title.substring(0, title.indexOf("-彩票"));
                    }
                    // With no title argument, the trimmed page title goes into the in-layout bar.
                    // The bar is made visible first because the container was opened without its
                    // own bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        setTitleBarVisible();
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //注入脚本，隐藏页面中的页脚及多余元素
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    // Cuts the first paragraph of the wzxq block so it starts at the first '201'
                    // in its text, and markup inside it is replaced by plain text. When '201' is
                    // absent, indexOf gives -1, and JavaScript substring treats -1 as 0, so the
                    // whole text is kept.
                    view.loadUrl("javascript:function hideFooter2(){var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter4(){document.getElementsByClassName('switch-pc')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('m_fuzhi');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    // From here on, shouldOverrideUrlLoading intercepts every address other than
                    // mUrl for the rest of this fragment's life.
                    isPageOk = true;
                    // Gives subclasses the loaded WebView before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the empty state, so a failed image or script
                // leaves the page visible. The WebView calls this overload from API 23.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        // Progress updates are ignored, and mPbLoading stays hidden as loadData left it.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });
    }

    /**
     * Empty hook for subclasses, called once for each accepted page after the scripts are queued.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Called from onPageFinished only when there is no title argument. loadData leaves the bar as
     * inflated in that case, so this shows it once a usable page title exists.
     */
    public void setTitleBarVisible() {
        viewTitleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the whole host activity, not just this fragment. The ViewBinder wires this method to
     * iv_back.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Receives every http(s) link that differs from the starting address once the first page has
     * loaded. It does nothing here.
     */
    public void overrideUrlLoading(WebView webView, String url) {

    }

    /**
     * Opens any download URL with ACTION_VIEW, for example in a browser. If no app can handle it,
     * ActivityNotFoundException is caught and a toast is shown.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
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
