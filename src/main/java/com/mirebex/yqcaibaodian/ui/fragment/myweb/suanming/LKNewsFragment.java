/*
 * Shows a fixed news page in a WebView and sends links the user follows after the first page has
 * loaded to LKNewsDetailFragment. launch or the url constructor put URL, WEB_TITLE and DIMEN_ID
 * into the arguments; loadData reads them, configures the WebView, loads the URL and calls
 * initListener. The WebViewClient moves mStateView between loading, empty and content.
 * onPageFinished sets isPageOk, which shouldOverrideUrlLoading reads to decide whether navigation
 * happens in place. Popup windows go to LKNewsDetailFragment and downloads go to external
 * activities.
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
import android.os.Message;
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
public class LKNewsFragment extends BaseFragment {
    /**
     * Argument keys shared by launch, the url constructor and loadData; DIMEN_ID holds a dimension
     * resource id, not a pixel value.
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
    boolean isRedirect = false;
    /**
     * Stays false until a page finishes with a usable title; while false, shouldOverrideUrlLoading
     * lets the WebView follow every URL itself.
     */
    boolean isPageOk = false;
    private String mUrl;
    private String webTitle;

    public LKNewsFragment() {
    }

    /**
     * Builds the arguments for the embedded use: the title is the marker string that
     * setNavBarTitle skips, and the dimension is y1 rather than the y46 used by launch.
     */
    public LKNewsFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * Opens the fixed news URL in a FragmentContainerActivity. An empty or null webTitle picks the
     * container without a title bar; otherwise the default container is used and loadData hides
     * this fragment's own title bar.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://news.example/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, LKNewsFragment.class, bundle);
        else
            FragmentContainerActivity.getInstance().launch(from, LKNewsFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; all work is done by the WebView callbacks set up below.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Avatar, detail icon and progress bar are hidden; loading state is shown through
        // mStateView instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the in-page title bar stays and onPageFinished fills it from the
        // page. With a non-empty title the bar is hidden and the title goes to the host's
        // navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A negative top margin pulls the WebView up by the stored dimension; e.g. a 46px
            // dimension gives a margin of -46. If DIMEN_ID is absent, id 0 makes getDimension
            // throw, the exception is dropped, and the WebView keeps its layout params.
            layoutParam.setMargins(0,
                    (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(0);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // Application cache cap of 1024*1024*8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            // Cache directory lives in private app storage; this is skipped when the fragment has
            // no activity.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE set above, so the default cache policy is the one in
        // effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        //兼容Android4.4以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Below KitKat images start off disabled, and onPageFinished switches them on.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is kept for the reload button and for the same-URL check in
        // shouldOverrideUrlLoading.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload requests the original URL again, not whatever page is current.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Pushes the title to the host's navigation bar only when the host is a
     * FragmentContainerActivity and the fragment was not built by the url constructor, whose
     * marker title is skipped. The check reads the webTitle field, not the title parameter.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity)
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every navigation start switches the state view to loading; onPageFinished or
                // onReceivedError move it on.
                mStateView.showLoading();
                CountDownTimer countDownTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                countDownTimer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first successful page, or for the starting URL, this returns false so
                // the WebView navigates itself. For example, redirects during the first load stay
                // in this view.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    LKNewsDetailFragment.launch(LKNewsFragment.this.getActivity(), url);
                    return true;
                } else {
                    // Other schemes go to an external app through a browsable VIEW intent with
                    // component and selector cleared. True is returned even when nothing handles
                    // the intent, so the WebView never tries to load such a scheme itself.
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        in.setSelector(null);
                        LKNewsFragment.this.startActivity(in);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on for the pre-KitKat path set in loadData.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                //错误页面的标题
                if (title == null
                        || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || title.contains("525: SSL handshake failed")) {
                    // A null title or a known error-page title counts as a failure: the empty view
                    // is shown and isPageOk is left unchanged.
                    mStateView.showEmpty();
                } else {
                    if (title.contains("走势图带连线")) {
                        // Cuts the title at "带连线", e.g. "ABC走势图带连线" becomes "ABC走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // Mirrors loadData: an empty WEB_TITLE shows the in-page bar with the page's
                    // own title.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each pair defines hideFooter1 and then runs it, and every definition
                    // replaces the last. The calls hide the first element with class shadow
                    // top_div, then pager2, then foot_div. When a class is absent, [0] is
                    // undefined and that call throws inside the page only.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shadow top_div')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('pager2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('foot_div')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Hides every iframe on the page.
                    view.loadUrl("javascript:function hideFooter1(){var frams = document.getElementsByTagName('iframe');for(var i=0;i<frams.length;i++){frams[i].style.display='none';}}");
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
                    // From here on, shouldOverrideUrlLoading sends link clicks to
                    // LKNewsDetailFragment.
                    isPageOk = true;
                    // Subclass hook, run before the content view is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors from subresources are ignored; only a failed main-frame load shows the
                // empty view.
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

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Multiple windows are enabled, so new-window requests arrive here. A throwaway
                // WebView is handed back through the transport message so the page gets its
                // window.
                WebView newWebView = new WebView(LKNewsFragment.this.getActivity());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The first URL the new window tries to load opens in LKNewsDetailFragment
                        // if it starts with "http". The throwaway view is then destroyed on a
                        // later main-loop pass rather than inside its own callback.
                        if (url.startsWith("http") || url.startsWith("https")) {
                            LKNewsDetailFragment.launch(LKNewsFragment.this.getActivity(), url);
                        }
                        view.post(view::destroy);
                        return true;
                    }
                });
                return true;
            }
        });
    }

    /**
     * Empty hook for subclasses, called from onPageFinished after isPageOk is set.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Hands each download URL to an external app as a browsable VIEW intent; if no activity can
     * handle it, the download is silently dropped.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
