/*
 * Shows a web page from a URL argument in a WebView and hides parts of the loaded page by
 * injecting scripts. loadData reads the arguments, shifts the WebView by a dimension, configures
 * it, starts the load and then installs the clients through initListener. onPageStarted shows
 * loading and starts a ten-second timer that re-injects the hiding scripts every half second.
 * onPageFinished picks the title, either shows the empty state for error pages or runs the scripts
 * once more and shows content, and the chrome client unblocks network images at full progress.
 * onDestroy cancels the timer so no scripts run after the fragment is gone.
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
public class FengShui1DetailFragment extends BaseFragment {

    /**
     * Argument keys read back in loadData; the value stored under DIMEN_ID is a dimension resource
     * id, not a pixel size.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Assigned by the generated ViewBinder when the view is bound and set to null on unbind, so
     * they may only be touched while the view exists.
     */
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
     * Read once from the arguments in loadData and reused by the reload button, which loads this
     * same URL again.
     */
    private String mUrl;
    private String webTitle;
    /**
     * Shared between onPageStarted, which replaces it on every page start, and onDestroy, which
     * cancels it.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments for a plain instantiation. The title value equals the one setNavBarTitle
     * checks for, so with these arguments the host navigation bar title is never set.
     */
    public FengShui1DetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens the fragment in a container activity without a title bar. The empty title leads
     * onPageFinished to show the page's own title, and the y1 dimension only lifts the WebView
     * slightly.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, FengShui1DetailFragment.class, bundle);
    }

    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * This fragment has no presenter; all work happens in the WebView callbacks.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * Runs the whole setup in order: hide the unused header views, set the title, move the
     * WebView, configure settings, start loading, then attach the clients and the reload action.
     */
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
        // Pulls the WebView up by the given dimension through a negative top margin; for example,
        // a 46-pixel dimension gives a margin of -46. A missing or zero resource id makes
        // getDimension throw, which is caught, leaving the layout unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            float miinusDimen = 0;
            miinusDimen -= getResources().getDimension(getArguments().getInt(DIMEN_ID, 0));
            layoutParam.setMargins(0, (int) miinusDimen, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        //设置WebView属性，能够执行Javascript脚本
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        // surport plugin
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // Same settings object as above, so these calls change the configuration already made.
        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);
        // Eight mebibytes, 8 * 1024 * 1024 = 8388608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);

        // The app-private cache path is only set while the fragment is attached to an activity;
        // otherwise no path is given.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // Replaces the no-cache mode set earlier, so the default cache behaviour is what stays in
        // effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // True from API 21 upward, matching the RequiresApi level on this method.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Network images stay blocked until the chrome client sees progress 100 and lifts the
        // block.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Below KitKat images are not loaded automatically; onPageFinished switches this back on
        // after the first page.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //允许系统下载文件
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        // Installs the page and progress clients that drive the state view, the title and the
        // hiding scripts.
        initListener();
        // Reload repeats the initial load with the stored URL rather than reloading whatever page
        // is current.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * The early return tests the field webTitle, not the argument, so it blocks every call while
     * the default constructor title is set. Only a FragmentContainerActivity host gets the title.
     */
    private void setNavBarTitle(String title) {
        if ("NewCPWebViewMyFragment".equals(webTitle)) return;
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }

    }

    /**
     * Empty hook, called from onPageFinished after the scripts are queued and before the content
     * is shown; subclasses can override it.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the loading state and starts its own timer. An earlier
                // timer is cancelled first.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Ten seconds at 500 ms intervals gives about twenty ticks, so parts of the page
                // that appear while it is still loading keep getting hidden.
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair defines hideFooter1 and then calls it, and each new definition
                        // replaces the previous one. If no element matches, the lookup fails
                        // inside that snippet only, and the next loadUrl still runs.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('diyheader')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('mfootnav')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementById('footer').style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides only the first image whose source contains the given file name,
                        // because the loop breaks after the first match.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "var imgs = document.getElementsByTagName('img');" +
                                "for(var i=0;i<imgs.length;i++){" +
                                "if(imgs[i].src.indexOf('neirong2.gif')!=-1){" +
                                "imgs[i].style.display='none';" +
                                "break;" +
                                "}" +
                                "}" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('rights')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('breadcrumb')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('sxp')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('diyrelated')[0].style.display='none';" +
                                "}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    // Nothing happens at the end; after ten seconds the scripts stop until the
                    // next page start creates a new timer.
                    @Override
                    public void onFinish() {

                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to this exact address, so the current page
                // stays. Any other URL, including null, goes to the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on automatic image loading that was left off below KitKat, so later pages
                // load images normally.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // Keeps only the text before the first hyphen; for example "Name-Site" becomes
                // "Name".
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A missing title or one of the listed error-page titles shows the empty state,
                // and then no scripts run and showContent is not called.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // Cuts the title before the suffix, so "X走势图带连线" becomes "X走势图".
                    if (title.contains("走势图带连线"))
                        title = title.substring(0, title.indexOf("带连线"));

                    // An empty argument title shows the title bar with the page's own title;
                    // otherwise the fixed argument title is used.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // The same hiding scripts run once more after loading finishes, covering pages
                    // where the timer ran out before the elements appeared.
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('diyheader')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('mfootnav')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementById('footer').style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "var imgs = document.getElementsByTagName('img');" +
                            "for(var i=0;i<imgs.length;i++){" +
                            "if(imgs[i].src.indexOf('neirong2.gif')!=-1){" +
                            "imgs[i].style.display='none';" +
                            "break;" +
                            "}" +
                            "}" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('rights')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('breadcrumb')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('sxp')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "document.getElementsByClassName('diyrelated')[0].style.display='none';" +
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

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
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

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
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

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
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

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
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

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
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

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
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

                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");

                    // The hook runs before showContent, so anything it changes is in place when
                    // the page becomes visible.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is delivered only on API 23 and later, and also for subresource
                // failures. Only a main-frame failure switches the whole screen to the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        // Only progress is handled here; all other chrome events use the default behaviour.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Progress 100 means the load is complete; only then are network images allowed,
                // so text is shown before images are fetched.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    /**
     * The generated binder attaches this through a debouncing listener on the back view.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks so no scripts are sent to the WebView after the fragment is
        // destroyed; the null lets a later check see there is no timer.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Sends download requests from the page to another app instead of downloading inside the
     * WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            // Only the URL is passed on; the user agent, content disposition, MIME type and length
            // are not used.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no activity handles the URI, the download is ignored.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }

    }

}
