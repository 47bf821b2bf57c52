/*
 * Shows a fixed fortune-telling web page inside a WebView, with an optional title and a negative
 * top margin that hides the page's own header. loadData reads the arguments, configures the
 * WebView and starts the load, then initListener installs clients that drive the shared
 * loading/empty/content state view. Until the first page finishes with a usable title, links load
 * in place. After that, isPageOk is set: each new http(s) link opens in a separate detail screen
 * and other schemes go to an external app. Popup windows get their own WebView whose links are
 * also sent to the detail screen.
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
 * 算命页面 https://m.meiguoshenpo.com/suanming/
 */
@SuppressLint("ValidFragment")
public class SuanMing5Fragment extends BaseFragment {
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    /**
     * Title passed in the arguments; read in loadData and compared in setNavBarTitle, so it must
     * be loaded before setNavBarTitle runs.
     */
    private String webTitle;

    /**
     * Argument keys; the instance initializer and launch both fill all three.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    /**
     * Starting URL; shouldOverrideUrlLoading lets it through and the reload button always reloads
     * it, not the current page.
     */
    private String mUrl;

    boolean isRedirect = false;
    /**
     * Becomes true only in onPageFinished after a page with a non-error title, and is never reset,
     * so interception stays on for the rest of the fragment's life.
     */
    boolean isPageOk = false;
    /**
     * At most one timer exists, because each page start cancels the previous one; onDestroy
     * cancels the last one.
     */
    private CountDownTimer mHideTimer;
    /**
     * Holds the single WebView created for a page popup, so a later popup or onDestroy can destroy
     * it.
     */
    private WebView mPopupWebView;

    {
        // Every instance starts with these default arguments; the default title value is the
        // marker that setNavBarTitle skips.
        Bundle args = new Bundle();
        args.putString(URL, "https://m.meiguoshenpo.com/suanming/");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(args);
    }

    /**
     * Builds arguments with the caller's title and a larger top offset, then hosts the fragment in
     * the container activity.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle args = new Bundle();
        args.putString(URL, "https://m.meiguoshenpo.com/suanming/");
        args.putString(WEB_TITLE, webTitle);
        args.putInt(DIMEN_ID, R.dimen.y46);
        // With no title, the host is asked for its variant without a title bar.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, SuanMing5Fragment.class, args);
        } else {
            FragmentContainerActivity.getInstance().launch(from, SuanMing5Fragment.class, args);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all logic stays in this fragment.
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
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            // If DIMEN_ID is absent the id is 0, getDimension throws, and the catch keeps the
            // layout's own params.
            int topDimen = getArguments().getInt(DIMEN_ID, 0);
            float dimension = getResources().getDimension(topDimen);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin is minus the dimension: a dimension of 46 px gives a margin of -46,
            // pulling the WebView up so its top 46 px sit above the visible area.
            layoutParam.setMargins(0, (int) (0 - dimension), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //支持编码格式
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持多窗口,
        mWvContent.getSettings().setSupportMultipleWindows(true);
        //true表示当前WebView使用广泛的视窗
        mWvContent.getSettings().setUseWideViewPort(true);
        //启用或禁用插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //设置dom storage api 是否打开
        mWvContent.getSettings().setDomStorageEnabled(true);
        //是否支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        //是否正在使用其内置缩放机制
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        /**
         *  1.增加开启缓存模式及设置缓存路径：
         */
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // App cache limit of 8 MiB, that is 8 × 1024 × 1024 = 8388608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            // getDir prefixes the name with "app_", so the cache lives in the app's private
            // app_cache directory; it is skipped when the fragment is detached.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //加载额https与http结合
        if (android.os.Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until progress reaches 100 in onProgressChanged, so text
        // lays out first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19 automatic image loading starts off and onPageFinished turns it back on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        // Loading begins here, before initListener installs the clients, so they rely on being set
        // before the first callbacks arrive.
        mWvContent.loadUrl(mUrl);

        initListener();
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Updates the host's navigation bar only when the host is the container activity and the title
     * is not the default marker from the instance initializer.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)
                && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }


    @Override
    public void initListener() {
        /**
         * webView中，webChromeClient实现当页面加载进度，和加载到标题，以及网站图标等.
         * webViewClient则实现页面开始加载到加载结束之间的一些具体处理。
         */
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            // 加载开始调用,--NEW
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including ones kept in this WebView, puts the shared state
                // view back into loading.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30000, 500) {
                    // 计时器
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            //拦截url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The starting URL, and any URL before the first page finishes, loads in this
                // WebView. Every other URL is consumed by returning true.
                if (isPageOk && !url.equals(mUrl)) {
                    // 处理跳转的URL,做拦截
                    if (!url.startsWith("http") && !url.startsWith("https")) { // 屏蔽掉所有非https和http的链接
                        try {
                            // Non-http schemes become a browsable VIEW intent; clearing component
                            // and selector leaves only browsable activities able to match it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // 若手机上安装了其他App，可以打开此链接。阻止自动跳转App，拦截后，如果需要打开此类URL，则通过startActivit(intent)实现
                            startActivity(intent);
                        } catch (Exception e) {
                            // 捕获找不到Activity异常.防止别的App没有安装后，Html页面调用时候，会报异常找不到Activity
                        }
                    } else {
                        // The site root is dropped, so the page's home link does nothing; any
                        // other http(s) link opens in a new detail screen.
                        if (!url.equals("https://m.meiguoshenpo.com/")){
                            SuanMing5DetailFragment.launch(getActivity(), url);
                        }
                    }
                    // Returning true stops this WebView from navigating, so the list page stays in
                    // place behind the detail screen.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Re-enables image loading that was switched off for older API levels in loadData.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = webView.getTitle();
                if (title != null) {
                    // Known error-page titles show the empty state and return before isPageOk is
                    // set, so the next navigation still loads in place.
                    if (title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                            || title.startsWith("网页无法打开")
                            || title.contains("525: SSL handshake failed")) {
                        mStateView.showEmpty();
                        return;
                    } else if (title.contains("走势图带连线")) {
                        // Cuts the title at the first "带连线"; for example "A走势图带连线B" becomes
                        // "A走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // A title passed in the arguments wins over the page title; without one, the
                    // in-layout title bar is shown with the page's own title.
                    if (!TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    } else {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }

                    // Each pair redefines hideFooter1 and then calls it, so each call runs the
                    // definition just before it; a missing element only throws inside the page.
                    webView.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                    webView.loadUrl("javascript:hideFooter1();");

                    webView.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    webView.loadUrl("javascript:hideFooter1();");

                    webView.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    webView.loadUrl("javascript:hideFooter1();");


                    webView.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    webView.loadUrl("javascript:hideFooter1();");



                    // Index 22 hides the 23rd element with that class, so the result depends on
                    // the page's item order.
                    webView.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sm_cs_item')[22].style.display='none';}");
                    webView.loadUrl("javascript:hideFooter1();");



                    webView.loadUrl("javascript:function hideFooter1(){6666666666}");
                    webView.loadUrl("javascript:hideFooter1();");

                    webView.loadUrl("javascript:function hideFooter1(){6666666666}");
                    webView.loadUrl("javascript:hideFooter1();");

                    webView.loadUrl("javascript:function hideFooter1(){6666666666}");
                    webView.loadUrl("javascript:hideFooter1();");

                    webView.loadUrl("javascript:function hideFooter1(){6666666666}");
                    webView.loadUrl("javascript:hideFooter1();");

                    // From here on, shouldOverrideUrlLoading intercepts every URL other than mUrl.
                    isPageOk = true;
                    // Empty hook that runs after the cleanup scripts and before the content is
                    // shown, for subclasses that need the loaded page.
                    loadFinish(webView);
                    mStateView.showContent();
                } else {
                    // A page with no title at all is treated as a failure.
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload fires for subresources too, so only a main-frame failure replaces
                // the page with the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        // Needed because the WebViewClient does not receive progress or window-creation events.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView mWebView, int progress) {
                //关闭图片阻塞， 一开始是阻塞的false
                if (progress == 100) {
                    // Progress 100 lifts the block set in loadData so the page's images now load.
                    mWvContent.getSettings().setBlockNetworkImage(false);

                }
            }

            //屏蔽webView 默认弹出的新窗口 ，会跳转到系统自带浏览器
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Only one popup is kept: the previous one is destroyed before a new one replaces
                // it.
                if (mPopupWebView != null) {
                    mPopupWebView.destroy();
                }
                WebView newWebView = new WebView(getActivity());
                mPopupWebView = newWebView;
                // The transport returns the new WebView to the page that asked for the window;
                // sendToTarget completes that hand-off.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                // The popup is never shown; its client only captures the URL it would open.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http(s) URLs open in the detail screen; other schemes are dropped, and
                        // returning true keeps the popup from loading anything.
                        if (url.startsWith("http") || url.startsWith("https")) {
                            SuanMing5DetailFragment.launch(getActivity(), url);
                        }

                        return true;
                    }
                });
                // Returning true tells the WebView that a window was supplied through resultMsg.
                return true;
            }
        });
    }

    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops the timer from outliving the fragment, and destroying the popup frees
        // its WebView.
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
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Sends a download URL to whatever app handles a VIEW intent for it, instead of downloading
     * inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // When no app can open the URL, the exception is caught and the download is ignored.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
