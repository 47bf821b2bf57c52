/*
 * Hosts a WebView that loads a URL passed in its arguments, shows a title for it and hides parts
 * of the loaded page. loadData reads the URL, title and a dimension id from the arguments, shifts
 * the WebView up by that dimension, configures the settings and starts the load; initListener then
 * installs the clients. On each finished page the client picks a title, injects JavaScript that
 * hides a navigation bar, a focus area, a top block and the footer, and repeats that injection on
 * a timer for five seconds. mHideTimer is the state shared between page loads and onDestroy, which
 * cancels it. Downloads go to an external viewer, and the reload view loads the stored URL again.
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

@SuppressLint("ValidFragment")
public class SuanMing2DetailFragment extends BaseFragment {
    /**
     * Argument keys read in loadData; the no-arg constructor and launch both fill all three.
     */
    public final static String URL = "url";
    public final static String DIMEN_ID = "dimenId";
    public final static String WEB_TITLE = "webTitle";

    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Reruns the hiding script after a page finishes; it is replaced on each page and cancelled in
     * onDestroy.
     */
    private android.os.CountDownTimer mHideTimer;

    private String webTitle;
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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * Default arguments let the fragment be created without parameters: a fixed sitemap URL, the
     * sentinel title that setNavBarTitle ignores, and y46 as the top offset.
     */
    public SuanMing2DetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens the fragment in a container without a title bar; the empty title makes loadData keep
     * the in-layout title bar and later fill it from the page's own title, and y35 sets the top
     * offset.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, SuanMing2DetailFragment.class, bundle);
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
        // An empty title keeps the in-layout title bar, whose text is replaced from the page once
        // it loads; a non-empty title hides that bar and goes to the host's nav bar instead.
        if (TextUtils.isEmpty(webTitle)){

            mTvTitle.setText(webTitle);
        }else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            // -1 is MATCH_PARENT for both sides, and the top margin is the negative of the
            // dimension: if y35 resolves to 35 px, the WebView is pulled up by 35 px. If DIMEN_ID
            // is absent, the id is 0, getDimension throws, and the catch leaves the layout params
            // unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1, -1);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
            // ignore this exception
        }
        // 1. 允许JavaScript执行
        mWvContent.getSettings().setJavaScriptEnabled(true);
        // 2.滚动条覆盖在内容上
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 3.编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");

        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWvContent.getSettings().setSupportMultipleWindows(false);  //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true); //整个网页的内容宽度不会超过你设定的子view（WebView）的宽度
        // 5.支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);    // 支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);  //启用或禁用DOM缓存。
        // 6.设置自适应屏幕，两者合用
        mWvContent.getSettings().setSupportZoom(false);  //不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);  //不显示放大缩小
        //7.关于布局的

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//把图片放在一列里，自适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);  //缩放至屏幕的大小

        WebSettings webseting = mWvContent.getSettings();

        /* 设置缓存 */
        // 开启DOM storage API功能
        webseting.setDomStorageEnabled(true);
        // 开启application Cache功能
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // Setting the app cache path needs a Context, so it is only done while the fragment is
        // attached to an activity.
        if (this.getActivity()!=null){
            String appCacheDir = this.getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE mode set above, so loads use the default
        // caching together with the app cache configured here.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            // 允许混合内容
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until the chrome client sees progress 100, so the page text
        // can render before its images are fetched.
        mWvContent.getSettings().setBlockNetworkImage(true);
        //获取焦点，点在实处
        mWvContent.requestFocusFromTouch();

        // Below API 19, images are not loaded automatically at first; onPageFinished turns this on
        // once the page is done.
        if(Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        }else { // 为了兼容低版本的手机
            mWvContent.getSettings().setLoadsImagesAutomatically(false);

        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload retries the URL stored from the arguments, not the page the user last navigated
        // to.
        mTvReload.setOnClickListener((v) ->{
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Checks the webTitle field rather than the parameter: when the fragment holds the sentinel
     * title from the no-arg constructor, or the host is not a FragmentContainerActivity, nothing
     * is sent to the nav bar.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)
                && getActivity() instanceof FragmentContainerActivity) {
            FragmentContainerActivity activity=(FragmentContainerActivity) getActivity();
            activity.setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        // JavaScript must stay enabled for the javascript: URLs loaded in onPageFinished to run.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Completes the low-API image path set up in loadData.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps the text before the first hyphen, so "Title-Site" becomes "Title".
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title or one of these known error-page titles shows the empty state and
                // skips the title and script steps below.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    //错误页面
                    mStateView.showEmpty();
                    return;
                }
                // Cuts the title just before 带连线, so a chart page title keeps only the part ending
                // in 走势图.
                if (title.contains("走势图带连线")){
                    title = title.substring(0,title.indexOf("带连线"));
                }

                if (TextUtils.isEmpty(webTitle)){
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                }else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // 页面加载后5秒内反复隐藏导航、焦点图、顶部和页脚
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Ticks every 500 ms over 5000 ms, and each tick reruns the same four hide steps;
                // onFinish does nothing.
                mHideTimer = new android.os.CountDownTimer(5000, 500) {
                    public void onTick(long millisUntilFinished) {
                        // Each pair defines hideFooter1 with one target and then calls it, so each
                        // call hides only the element named just before it. The [0] index picks
                        // the first match; if a page has no such element, that call fails inside
                        // the page, not in Java.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('loc_logo_nav')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('focus')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('top').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    public void onFinish() {
                    }

                }.start();

                //向html页面里面写JavaScript去控制div的显示与隐藏
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('loc_logo_nav')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('focus')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('top').style.display='none';}");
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

                // The subclass hook runs after the scripts have been issued and before the content
                // state is shown.
                loadFinish(view);

                mStateView.showContent();
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is also called for failed subresources; only a failed main frame
                // switches the whole view to the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //只有加载网页加载成功后，才加载图片
                if(newProgress==100){
                    // Lifts the image block set in loadData once the page reports full progress.
                    mWvContent.getSettings().setBlockNetworkImage(false);

                }
            }
        });
    }

    /**
     * Empty here; override it to act on the WebView after a page has finished and passed the
     * error-title check.
     */
    protected void loadFinish(WebView webView) {
        //hook here
    }

    /**
     * Hands any download URL to the system as a view intent; if no app can open it, the exception
     * is swallowed and nothing happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so its ticks no longer call into the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick({ R.id.iv_back })
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
