/*
 * Shows a fixed mobile web page in a WebView with the page's own header, footer and floating
 * buttons hidden, and opens other links in a separate detail fragment. The arguments carry the
 * URL, a title and a dimension resource. launch builds these arguments and picks a container with
 * or without a title bar, while the no-arg constructor sets defaults. loadData reads the
 * arguments, sets up the title bar, a negative top offset and the WebView settings, loads the URL
 * and then calls initListener to attach the clients. The WebViewClient drives the base state view
 * through loading, content and empty, and sets isPageOk after the first accepted page; from then
 * on shouldOverrideUrlLoading routes links away.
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
public class WuZhouGongJieMengFragment extends BaseFragment {

    /**
     * Argument keys read in loadData: the page to load, the title to show, and a dimension
     * resource id whose size becomes the WebView's negative top margin.
     */
    public final static String URL = "url";
    public final static String WEB_TITLE = "webTitle";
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
    private String mUrl;
    boolean isRedirect = false;
    /**
     * Set true in onPageFinished once a page title is accepted, and never reset. Until then every
     * navigation, redirects included, stays in this WebView.
     */
    boolean isPageOk = false;
    /**
     * Replaced on each page start and cancelled in onDestroy, so only the latest timer is kept.
     */
    private CountDownTimer mHideTimer;

    /**
     * The title from the arguments. When it is empty, the page's own title is shown in this
     * fragment's title bar.
     */
    private String webTitle;

    /**
     * These defaults apply when the fragment is built with no arguments. Its marker title stops
     * setNavBarTitle from pushing a title to the host activity.
     */
    public WuZhouGongJieMengFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/jiemeng/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * An empty title opens the NoTitleBar container, so this fragment's own bar shows the page
     * title. A non-empty title uses the default container, whose bar gets that title.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/jiemeng/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, WuZhouGongJieMengFragment.class,
                    bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, WuZhouGongJieMengFragment.class,
                    bundle);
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
            // 用负的上边距把网页顶部移出可视区域
            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The margin is the dimension negated: a dimension of 120 px gives a top margin of
            // -120. If DIMEN_ID is missing, the id defaults to 0, getDimension throws, and the
            // catch keeps the params from the layout.
            Params.setMargins(0,
                    (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))),
                    0, 0);
            mWvContent.setLayoutParams(Params);

        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);// JS启用
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");// 支持中文,否则乱码
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容

        //设置WebView不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //设置webview推荐使用的窗口
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //开启DOM storage API功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        //是否可以支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        //是否显示缩放按钮
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //设置布局结构
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置webview是否启动预览模式,一般设置为true
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // The app cache is capped at 8*1024*1024 = 8,388,608 bytes. Its path is set to the
        // app-private cache directory only while an activity is attached.
        webseting.setAppCacheMaxSize(8*1024*1024);

        if (null != getActivity()) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // The last setCacheMode call is the one in effect, so LOAD_DEFAULT replaces the
        // LOAD_NO_CACHE set above.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// setMixedContentMode exists only from Lollipop onward, which is why the check is for
		// versions above KitKat.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
        // Network images stay blocked until onProgressChanged reports 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();
        // Below KitKat, automatic image loading starts off, and onPageFinished switches it on
        // after the first page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload control always reloads the argument URL, not whatever page is currently
        // shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // This compares the stored webTitle, not the parameter, with the no-arg constructor's
        // marker, so default-constructed fragments never push a title. The host must also be a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);// JS启用
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading state and replaces any running timer with a
                // new 30 s timer that ticks every 500 ms.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30000, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                    }
                };
                mHideTimer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mUrl itself, and any URL before the first page finishes, loads in this WebView.
                // Any other http(s) link opens the detail fragment, except one address that is
                // dropped. Returning true keeps this page where it is.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (!url.equals("https://m.meiguoshenpo.com/")){
                            WuZhouGongJieMengDetailFragment.launch(getActivity(), url);
                        }
                    } else {
                        // Non-http links go to the system as a browsable VIEW intent. Clearing the
                        // component and selector leaves the choice of app to the system, and a
                        // failure such as a missing handler is ignored.
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with the pre-KitKat setting in loadData, so images load from the first
                // finished page on.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one that starts with a known error-page text, shows the empty
                // state and leaves isPageOk unchanged.
                if (title != null && !(title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed"))) {
                    if (title.contains("走势图带连线")) {
                        // The cut happens at the first marker, so "X走势图带连线" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty webTitle brings back the title bar with the page's title. Otherwise
                    // the fixed title from the arguments replaces the page's title.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // 隐藏网页的页头、页脚和浮动按钮
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('header')[0].style.display='none';}");
                    // Each define-then-call pair redefines hideFooter1 before calling it, so the
                    // pairs must keep this order. If an element is absent, [0] is undefined and
                    // only that script fails inside the page.
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_plus')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_top')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    isPageOk = true;
                    // The hook runs after isPageOk is set, so by then links are already being
                    // routed away.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The super call comes first, then the main-frame check.
                super.onReceivedError(view, request, error);
                // This overload is called only on API 23+. It also fires for failed subresources,
                // and only a main-frame failure switches to the empty view.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress lifts the network image block set in loadData.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * An empty hook called after each accepted page. Subclasses can override it to act on the
     * finished WebView.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling here stops the countdown together with the fragment. Nulling the field means
        // a later page start builds a fresh timer.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Reached through the debounced listener set by the ViewBinder. It closes the whole host
        // activity, not just this fragment.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are handed to whatever app handles VIEW for the URL. If no such app
            // exists, the exception is swallowed and nothing happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }

    }
}
