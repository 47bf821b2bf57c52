/*
 * Shows a fixed mobile web page in a WebView, hides parts of the page with injected JavaScript,
 * and hands off links the user follows. The arguments bundle (URL, title, dimension id) comes from
 * the constructor or launch and feeds loadData, which configures and loads the WebView and then
 * calls initListener to install the clients. While a page loads, a 30-second CountDownTimer
 * reinjects hide scripts every 500 ms. onPageFinished checks the title for error text, sets
 * titles, switches the state view and sets isPageOk. From then on, shouldOverrideUrlLoading sends
 * taps away from this WebView instead of loading them in place.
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
public class YuYanFragment extends BaseFragment {
    /**
     * Bundle keys read in loadData: URL is loaded, WEB_TITLE selects the title handling, DIMEN_ID
     * names the dimension used as a negative top margin.
     */
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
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

    private String webTitle;
    private String mUrl;
    /**
     * Set in onPageFinished after the first page with an acceptable title and never cleared; until
     * then shouldOverrideUrlLoading lets the WebView load every URL itself.
     */
    boolean isPageOk = false;
    /**
     * The one hide timer; it is replaced on each page start and cancelled in onDestroy.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments let an instance built without a bundle still load the page; the title
     * marker is the one setNavBarTitle skips, so the container title is left alone.
     */
    public YuYanFragment() {
        Bundle b = new Bundle();
        b.putString(URL, "https://m.meiguoshenpo.com/yuyan/");
        b.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        b.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(b);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the fragment drives the WebView directly.
        return null;
    }

    /**
     * An empty title opens the container in its NoTitleBar form, otherwise the default form.
     * Either way the bundle uses a larger margin dimension than the constructor does.
     */
    public static void launch(Activity activity, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/yuyan/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, YuYanFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(activity, YuYanFragment.class, bundle);
        }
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
        // An empty title is written to the in-layout title text. A non-empty one hides the
        // in-layout title bar and is sent to the container's nav bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // The negative top margin shifts the WebView up by the dimension's pixel size. A
            // missing DIMEN_ID makes getDimension(0) throw, which is swallowed and leaves the
            // default layout.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This cache mode is overridden further down by LOAD_DEFAULT, which is the one in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存:
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setDomStorageEnabled(true);
        // 缩放操作
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        // 自适应屏幕
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true); //开启本地DOM存储
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多可以有8M
        //获取自定义缓存目录绝对路径
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();  //设置路径
            webSettings.setAppCachePath(appCachePath);//设置路径
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets pages served over HTTPS load HTTP subresources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100 and unblocks them, so
        // text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);//当加载出图片在手动放开
        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off and onPageFinished switches it on.
        if (Build.VERSION.SDK_INT >= 19) {// 19表示为4.4
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is kept for the reload button and for the same-URL test in
        // shouldOverrideUrlLoading.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always goes back to the starting URL, not to the current page.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * 设置支持自定义导航栏标题修改
     *
     * @param title 当前标题
     */
    private void setNavBarTitle(String title) {
        // Does nothing for the constructor's marker title, or when the host is not a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && (getActivity() instanceof FragmentContainerActivity)) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // mStateView stays in loading until onPageFinished or a main-frame error switches
                // it.
                mStateView.showLoading();
                // Cancelling first keeps only one timer injecting scripts at a time.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // 30000 ms with 500 ms ticks gives about 60 rounds of hide scripts, re-hiding
                // elements that appear at any point during those 30 seconds.
                mHideTimer = new CountDownTimer(30000, 500) {

                    @Override
                    public void onTick(long l) {
                        // Each pair defines hideFooter1 and then calls it, so redefining the same
                        // name runs one hide step at a time. If a lookup finds no element, only
                        // that step's script throws inside the page.
                        view.loadUrl("javascript:function hideFooter1(){" + "document.getElementById('INFO_LOAD_24_3').style.display='none';" + "" + "}");
                        // 立即执行上面的javascript 函数
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" + "document.getElementsByClassName('footer_box')[0].style.display='none';" + "" + "}");
                        // 立即执行上面的javascript 函数
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" + "document.getElementsByClassName('iconfont icon-home')[0].style.display='none';" + "" + "}");
                        // 立即执行上面的javascript 函数
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" + "document.getElementById('NAV2_BOX').style.display='none';" + "" + "}");
                        // 立即执行上面的javascript 函数
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first good page, or for the start URL itself, returning false lets
                // the WebView load the URL in place.
                if (isPageOk && !url.equals(mUrl)) {
                    // A link whose scheme does not begin with http, such as tel:, goes to an
                    // external browsable activity. A failure to start one is ignored.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves only the URI and the
                            // browsable category to choose the target.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    } else {
                        // Web links other than the site root open in a separate detail fragment.
                        // The root is dropped. Either way, returning true stops this WebView from
                        // navigating.
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            YuYanDetailFragment.launch(getActivity(), url);
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on image loading for pre-19 devices, where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String html_title = view.getTitle();
                // A null title, a title starting with one of these error texts, or one containing
                // the SSL handshake error counts as a failed load and shows the empty state.
                if (html_title != null && !html_title.startsWith("系统发生错误") && !html_title.startsWith("找不到网页")
                        && !html_title.startsWith("网页无法打开") && !html_title.contains("525: SSL handshake failed")) {
                    // For example, a title of "X走势图带连线" is cut before "带连线" to give "X走势图".
                    if (html_title.contains("走势图带连线")) {
                        int index = html_title.indexOf("带连线");
                        html_title = html_title.substring(0, index);
                    }
                    // With no fixed title, the in-layout bar reappears and shows the page's own
                    // title; otherwise the fixed title is used in both places.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(html_title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // The same hide steps as the timer run once more, right after the page loads.
                    view.loadUrl("javascript:function hideFooter1(){" + "document.getElementById('INFO_LOAD_24_3').style.display='none';" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "document.getElementsByClassName('footer_box')[0].style.display='none';" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "document.getElementsByClassName('iconfont icon-home')[0].style.display='none';" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "document.getElementById('NAV2_BOX').style.display='none';" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "6666666666" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "6666666666" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "6666666666" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "6666666666" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" + "6666666666" + "" + "}");
                    // 立即执行上面的javascript 函数
                    view.loadUrl("javascript:hideFooter1();");
                    // From here on, taps on links other than mUrl are intercepted.
                    isPageOk = true;
                    // An empty hook that subclasses can override to act on the finished page.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the empty state; a failed subresource such as an
                // image leaves the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 lifts the image block set in loadData.
                if (newProgress == 100) {
                    // 网页加载完成
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }

            }
        });

    }

    /**
     * 加载网页完成
     *
     * @param webView 网页容器
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from injecting scripts into a destroyed WebView.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }


    /**
     * 部分手机下载事件监听
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        /**
         * Every download is handed to an external app as an ACTION_VIEW of its URL. If no app can
         * handle it, the download is silently skipped.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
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
