/*
 * Shows a web page in a WebView and hides parts of it by injecting JavaScript. The no-argument
 * constructor sets default arguments, and launch passes its own URL, title and dimen id in a
 * Bundle. loadData reads the Bundle, pulls the WebView up by the dimen, configures settings, loads
 * the URL and installs the clients through initListener. Each page start shows the loading state
 * and starts a timer that repeats the hiding scripts. Page finish checks the title, then shows
 * either the empty state or the content with a title and one more pass of the scripts. mHideTimer
 * is shared by onPageStarted and onDestroy.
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
public class SuanMing5DetailFragment extends BaseFragment {
    /**
     * Bundle keys read by loadData; the URL, the title text and a dimen resource id used as a
     * negative top margin.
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
    boolean isPageOk = false;
    /**
     * Set once in loadData and reused by the reload view, so reload always returns to the start
     * URL and not to the page the user navigated to.
     */
    private String mUrl;
    private String webTitle;
    /**
     * Holds only the latest hiding timer; onPageStarted replaces it and onDestroy cancels it.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments for when the fragment is created without launch: a fixed start URL, a
     * marker title and the y46 dimen. setNavBarTitle skips the marker title, so it never reaches
     * the host's navigation bar.
     */
    public SuanMing5DetailFragment() {
        final Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * An empty title makes onPageFinished show the fragment's own title bar with the loaded page's
     * title. The y35 dimen sets how far the WebView is pulled up. The host container is started in
     * its NoTitleBar mode.
     */
    public static void launch(Activity activity, String url) {
        final Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);

        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(activity, SuanMing5DetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen has no presenter; the base class receives null.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Avatar, detail image and progress bar are hidden from the start; progress is shown
        // through the base fragment's state view instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title, the empty text is written to the title now and replaced with the
        // page title in onPageFinished. Otherwise the fragment's own bar is hidden and the title
        // goes to the host's navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the dimen, so the top of the page slides up out of
            // view: a dimen of 46 px gives a margin of -46. If DIMEN_ID is missing, the id 0 makes
            // getDimension throw, the catch swallows it, and the WebView keeps its layout params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        // JavaScript must be on for the injected hiding scripts to run at all.
        mWvContent.getSettings().setJavaScriptEnabled(true);// 允许使用js脚本
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存模式
        // With multiple windows off, links that target a new window open in this WebView.
        mWvContent.getSettings().setSupportMultipleWindows(false);//不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);//h5自适应
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // The application cache is limited to 8 MiB (1024 * 1024 * 8 bytes).
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = null;
        // The cache directory can be resolved only while the fragment is attached. Without an
        // activity, no cache path is set.
        if (getActivity() != null) {
            appCachePath = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE mode set above, so pages load with the
        // default cache rules.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // From API 20 up, mixed-content mode is set to compatibility, so an HTTPS page can still
        // load some HTTP sub-resources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onProgressChanged reports 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off and is turned on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//判断api达到19或以上就让图片自动显示
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The literal "url" equals the URL key, so this reads the same argument that launch and
        // the constructor store.
        mUrl = getArguments().getString("url");
        mWvContent.loadUrl(mUrl);// 加载url
        // Installs the page and chrome clients that drive the loading, empty and content states
        // for this load.
        initListener();
        // Tapping the reload view loads the start URL again and goes through the same page-start
        // and page-finish path.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }


    /**
     * @param title 设置标题
     */
    private void setNavBarTitle(String title) {
        // The marker title set by the default constructor is never pushed to the host.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            // Only a FragmentContainerActivity host has a navigation bar title to set; any other
            // host gets nothing.
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }

    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);// 允许使用js脚本
        mWvContent.setWebViewClient(new WebViewClient() {//使WebView点击链接在原webview中执行

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Every navigation, including one from a tapped link or a reload, switches the
                // base fragment's state view to loading.
                mStateView.showLoading();
                // Runs the hiding scripts every 500 ms for 10 s, about 20 times, so elements are
                // hidden as they appear. A new timer starts on each page start and replaces the
                // previous one; onDestroy cancels the last.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair of calls defines hideFooter1 and then calls it, and every
                        // definition replaces the one before it. Each call therefore runs only its
                        // own selector. If a class is missing from the page, [0] is undefined and
                        // that one script throws, but the next loadUrl still runs as a separate
                        // script.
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


                        // Hides every iframe on the page, not only the first.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "var iframes = document.getElementsByTagName('iframe');" +
                                "for(var i=0;i<iframes.length;i++){" +
                                "iframes[i].style.display='none';" +
                                "}" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");


                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('list_box')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");


                        // Index 1 targets the second list_box element; the script before it hides
                        // the first.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('list_box')[1].style.display='none';" +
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


                        // Hides every span whose text contains a fixed phrase, matched as a
                        // substring.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "var vs = document.getElementsByTagName('span');" +
                                "for(var i=0;i<vs.length;i++){" +
                                "if(vs[i].innerText.indexOf('星座网')!=-1){" +
                                "vs[i].style.display='none';" +
                                "}" +
                                "}" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");


                        // Hides only the first strong element inside the first show_cnt element.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");


                        // Matched by element id rather than by class.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementById('NAV2_BOX').style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");


                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('syd_foot index')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('syd_meau')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    // Nothing happens when the 10 s run ends; onPageFinished runs the scripts one
                    // more time on its own.
                    @Override
                    public void onFinish() {

                    }
                };
                mHideTimer.start();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this exact URL string is blocked: returning true cancels the navigation and
                // the current page stays. Any other URL, including this one with a path or query
                // added, falls through to the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on image loading for the pre-API-19 path set in loadData; on newer APIs
                // the setting is already on.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The page title is cut at its first hyphen: "Daily reading - Site" becomes "Daily
                // reading ", with the trailing space kept.
                CharSequence sequence = view.getTitle();

                String s = (String) sequence;
                if (sequence != null && s.contains("-")) {
                    s = s.substring(0, s.indexOf("-"));
                }
                // A null title or a known error-page title shows the empty state. In that case no
                // title is set, no hiding scripts run and loadFinish is not called.
                if (s == null || s.startsWith("系统发生错误") || s.startsWith("找不到网页")
                        || s.startsWith("网页无法打开") || s.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // A title containing 走势图带连线 is cut before 带连线, so "A走势图带连线B" becomes "A走势图".
                    if (s.contains("走势图带连线")) {
                        s = s.substring(0, s.indexOf("带连线"));
                    }
                    // An empty title argument shows the fragment's own bar and fills it with the
                    // page title. Otherwise the fixed argument title is used both here and in the
                    // host's bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(s);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }


                    // Same define-then-call scripts as the timer's, run once after the load
                    // finishes. This pass also hides the first paragraph whose text contains a
                    // fixed domain.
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
                            "document.getElementsByClassName('list_box')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");


                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('list_box')[1].style.display='none';" +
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
                            "var vs = document.getElementsByTagName('span');" +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(vs[i].innerText.indexOf('星座网')!=-1){" +
                            "vs[i].style.display='none';" +
                            "}" +
                            "}" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");


                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");


                    // break stops after the first matching paragraph, so later paragraphs with the
                    // same text stay visible.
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
                            "document.getElementsByClassName('syd_foot index')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('syd_meau')[0].style.display='none';" +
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

                    // Subclass hook, empty here. It runs after the hiding scripts and before the
                    // content state is shown.
                    loadFinish(view);
                    mStateView.showContent();

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A main-frame error switches to the empty state. A later onPageFinished
                // with a normal title switches back to content.
                super.onReceivedError(view, request, error);
                // Errors for sub-resources such as images or scripts leave the current state as it
                // is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }


        });

        // Unblocks network images once loading completes.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress value below 100 is ignored; only completion lifts the image block
                // set in loadData.
                if (newProgress == 100) {
                    // 放开图片下载阻止
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    // 下载的监听
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Hands the URL to another app. If no activity handles ACTION_VIEW for it,
            // the download is ignored.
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
        // Cancelling stops further ticks from calling loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Called from onPageFinished for a successfully titled page, with the WebView that finished
     * loading.
     */
    protected void loadFinish(WebView view) {
    }
}
