/*
 * Shows a web page in a full-screen WebView with its own title bar, loading spinner state and
 * reload button, and strips chosen page elements by injecting JavaScript. loadData reads the url,
 * title and offset dimension from the arguments, configures the WebView, starts the load and then
 * calls initListener to install the page clients. Each page start replaces a shared countdown
 * timer that re-runs the hiding scripts every half second for ten seconds, and onPageFinished runs
 * them once more before showing content. onDestroy cancels that timer.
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
public class XingZuoDetailFragment extends BaseFragment{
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
     * Argument keys read by loadData: URL is the page to open, WEB_TITLE drives how the title is
     * shown, DIMEN_ID names a dimension resource used as a negative top margin on the WebView.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    private String webTitle;
    private String mUrl;


    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Shared by onPageStarted, which replaces it on each navigation, and onDestroy, which cancels
     * it.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments for when the fragment is created without a bundle. The WEB_TITLE value is
     * non-empty, so loadData hides the title bar, and it equals the string setNavBarTitle skips,
     * so the activity's nav bar title is left unchanged.
     */
    public XingZuoDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * 启动
     */
    public static void launch(Activity from, String url) {
        // An empty WEB_TITLE makes loadData keep the in-page title bar and onPageFinished fill it
        // with the page's own title.
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, XingZuoDetailFragment.class, bundle);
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
        // An empty or missing title puts the empty value in the title view for now; onPageFinished
        // replaces it with the page title. A non-empty title hides the bar and sends the title to
        // the hosting activity instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // Pulls the WebView up by the dimension named in DIMEN_ID, so that many pixels at the
            // top of the page sit above the parent's top edge. A missing DIMEN_ID reads 0,
            // getDimension throws for that id, and the catch leaves the WebView's layout
            // unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))),
                    0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ignored) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Superseded further down by LOAD_DEFAULT, so the later call is the cache mode in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // App cache capped at 8 MiB (1024 * 1024 * 8 = 8,388,608 bytes); the cache path is only
        // set when an activity is attached, since the directory comes from its application
        // context.
        webseting.setAppCacheMaxSize(1024*1024*8);

        String appCacheDir = "";
        if(getActivity() != null){
            appCacheDir = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 首次加载完成前,不自动加载图片
        mWvContent.getSettings().setBlockNetworkImage(true);
        // Network images stay blocked until onProgressChanged sees progress 100 and lifts the
        // block.
        mWvContent.requestFocusFromTouch();
        // Below KitKat automatic image loading starts off and onPageFinished turns it on once the
        // first page has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);

        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The same mUrl is reused by the reload button, so reload always returns to the starting
        // page, not the page currently shown.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWvContent.loadUrl(mUrl);
            }
        });

    }

    /**
     * Only forwards the title when webTitle is not the default constructor's value and the host is
     * a FragmentContainerActivity; otherwise the call does nothing.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }


    /**
     * No download is done here. If no app handles ACTION_VIEW for the URL, it is ignored.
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

    @Override
    public void initListener() {

        // Installs the page and chrome clients; loadData calls it right after starting the first
        // load.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Every page start replaces the previous timer, which is cancelled first.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Runs for 10,000 ms with a tick every 500 ms, so the scripts are re-injected
                // about twenty times while the page keeps building its DOM.
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long l) {
                        // Each pair of loadUrl calls redefines hideFooter1 and then calls it, so
                        // the order of definition and call matters. A script whose element lookup
                        // finds nothing throws only inside that one javascript: load, and the
                        // following pairs still run.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('jiemeng_form')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('footer_box')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('iconfont icon-home')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('nav_box_2')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "var iframes = document.getElementsByTagName('iframe');" +
                                "for(var i=0;i<iframes.length;i++){" +
                                "iframes[i].style.display='none';" +
                                "}" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('about_box')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('shengxiao_box')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('nav_box_2')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every span whose text contains the given phrase, not only the
                        // first match.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "var vs = document.getElementsByTagName('span');"+
                                "for(var i=0;i<vs.length;i++){"+
                                "if(vs[i].innerText.indexOf('星座网')!=-1){"+
                                "vs[i].style.display='none';"+
                                "}"+
                                "}" +"}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){"+
                                "document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';"+
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementById('NAV2_BOX').style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");

                    }
                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url != null &&url.equals("https://m.meiguoshenpo.com/")){
                    return true;
                }else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with the pre-KitKat branch in loadData that started with automatic image
                // loading off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps only the text before the first hyphen: a title "Alpha-Site" becomes
                // "Alpha".
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title or one matching a known error-page text shows the empty state and
                // returns early, skipping the hiding scripts, loadFinish and showContent.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }

                // Cuts the title at the suffix, so "X走势图带连线" becomes "X走势图".
                if (title.contains("走势图带连线")) {
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // Mirrors the choice made in loadData: an empty webTitle shows the in-page bar
                // with the page title, otherwise the fixed webTitle is used.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                //隐藏广告
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('jiemeng_form')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('footer_box')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('iconfont icon-home')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('nav_box_2')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "var iframes = document.getElementsByTagName('iframe');" +
                        "for(var i=0;i<iframes.length;i++){" +
                        "iframes[i].style.display='none';" +
                        "}" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('about_box')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('shengxiao_box')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('nav_box_2')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "var vs = document.getElementsByTagName('span');"+
                        "for(var i=0;i<vs.length;i++){"+
                        "if(vs[i].innerText.indexOf('星座网')!=-1){"+
                        "vs[i].style.display='none';"+
                        "}"+
                        "}" +"}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "var ps = document.getElementsByTagName('p');" +
                        "for(var i=0;i<ps.length;i++){" +
                        "if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){" +
                        "ps[i].style.display='none';" +
                        "break;" +
                        "}" +
                        "}" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementById('NAV2_BOX').style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                // Hook for subclasses, called only on a successful title, before the content view
                // is shown.
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The platform invokes this overload only on API 23 and above. Sub-resource
                // failures such as an image or script leave the page visible; only a main-frame
                // error switches to the empty state.
                super.onReceivedError(view, request, error);
                // A main-frame error reported through this callback replaces the page with the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the network image block set in loadData once the load reports 100 percent.
                if (newProgress == 100) {
                    // 首次加载完成后,自动加载图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }


    /**
     * Empty by default; a subclass can override it to act on the finished WebView.
     */
    protected void loadFinish(WebView webView) { }

    @Override
    public void onDestroy() {
        // Stops the timer so its ticks do not keep injecting scripts into the WebView after the
        // fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole hosting activity rather than popping only this fragment.
        getActivity().finish();
    }
}
