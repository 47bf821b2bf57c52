/*
 * Shows a web page in a WebView, with a title bar, a loading or empty state and a reload action.
 * The constructor or launch puts a page address, a title and a dimension resource id into the
 * arguments. loadData reads those arguments, configures the WebView, loads the page and installs
 * the clients through initListener. The WebViewClient drives mStateView: it shows loading when a
 * page starts and empty when the page title signals an error or the main frame fails. Otherwise it
 * hides page elements with injected scripts and shows the content. mCloseButtonTimer is shared
 * between onPageFinished, which replaces it after each good load, and onDestroy, which cancels it.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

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
public class VCNewsDetailFragment extends BaseFragment {
     /**
      * These are the argument keys read back in loadData; DIMEN_ID holds a dimension resource id,
      * not a pixel value.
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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    private String mUrl;
    private String webTitle;
    /**
     * This timer repeats after each successful page load, and only the latest one is kept.
     */
    private CountDownTimer mCloseButtonTimer;

    boolean isRedirect=false;

    boolean isPageOk=false;
    /**
     * Fills in default arguments: a fixed start page, the marker title "NewCPWebViewMyFragment"
     * that setNavBarTitle never forwards, and R.dimen.y46 as the top offset.
     */
    public VCNewsDetailFragment() {
        super();
        Bundle arguments = new Bundle();
        arguments.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        arguments.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        arguments.putInt(DIMEN_ID, R.dimen.y46);
        this.setArguments(arguments);
    }

    /**
     * Opens this fragment in a container activity without a title bar. The empty title makes
     * onPageFinished show viewTitleBar and use the page's own title.
     */
    public static void launch(Activity from, String url) {
        Bundle arguments = new Bundle();
        arguments.putString(URL, url);
        arguments.putString(WEB_TITLE, "");
        arguments.putInt(DIMEN_ID, R.dimen.y1);

        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, VCNewsDetailFragment.class, arguments);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the screen is driven only by the WebView callbacks.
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

        // An empty or missing title is written to mTvTitle and the bar keeps its layout
        // visibility. A non-empty title hides viewTitleBar and goes to the host activity instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }


        try {
            // A negative top margin pulls the WebView up by the DIMEN_ID dimension, so a 46-pixel
            // dimension shifts the page 46 pixels up. A missing key gives id 0, whose lookup
            // throws and is swallowed, leaving the layout's own params in place.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        }catch (Exception e){}


        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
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
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
//webview中启用缓存
        if (getActivity() != null) {
            // The cache path comes from the application context and is only set while the fragment
            // is attached to an activity.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This call comes after LOAD_NO_CACHE above, so LOAD_DEFAULT is the cache mode in effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //允许https页面加载http内容
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text lays out
        // before images arrive.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // On API 19 and later images load automatically. Below that, onPageFinished switches
        // automatic loading on once the page is done.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        // initListener runs right after this call, so the clients are installed before the page's
        // callbacks are handled.
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always requests the argument URL, not the page currently shown.
        mTvReload.setOnClickListener(v -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    private void setNavBarTitle(String title) {
        // The check compares the field webTitle, not the parameter. With the default marker title,
        // nothing reaches the host, and hosts other than FragmentContainerActivity are skipped.
        if("NewCPWebViewMyFragment".equals(webTitle)){

        }else {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, including a followed link or redirect, switches the state view
                // to loading.
                mStateView.showLoading();
                CountDownTimer timer = new CountDownTimer(10000, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for this one address cancels that navigation, so the current page
                // stays. Other URLs get the default handling, which lets the WebView load them.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return  true;
                } else {
                    //向WebView指定URL发起请求
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {//页面加载完成
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title;
                // The page title is the error signal. "Foo_Bar" is cut to "Foo", and a null title
                // or one of the listed prefixes counts as a failed page.
                title = view.getTitle();// 通过标题判断页面是否出错
                if (title != null && title.contains("_")) {
                    title = title.substring(0, title.indexOf("_"));
                }
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") ||
                        title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();//显示重新加载的按钮
                } else {
                    if (title.contains("走势图带连线")){
                        // Keeps only the text before "带连线", so "X走势图带连线" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));

                    }

                    // With no argument title, the bar is shown with the page's title; otherwise
                    // the fixed argument title is used.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }


                    // The previous timer is cancelled so repeated page loads never leave several
                    // timers clicking at once.
                    if (mCloseButtonTimer != null) {
                        mCloseButtonTimer.cancel();
                    }
                    // Every 500 ms for 30 s, about 60 ticks, this defines and runs a script that
                    // clicks the first element with class closeButton. When no such element
                    // exists, the script errors inside the page and nothing else changes.
                    mCloseButtonTimer = new CountDownTimer(30000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('closeButton')[0].click();}");

                            view.loadUrl("javascript:hideFooter1();");
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();


                    // Each pair redefines hideFooter1 and then calls it, so every call runs the
                    // definition just before it. Each loadUrl is a separate script, so a missing
                    // element stops only its own pair.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_breadcrumbs')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_article_tg')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_article_bottom')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vDaren_recommends_wrap')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod vArticle_comment')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_article_info_via')[0].style.display='none';}");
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
                    // The content view is shown once all injection scripts have been queued.
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state; failed subresources such as
                // images leave the page shown.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Network images are unblocked only when progress reaches 100.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }


    /**
     * Downloads are handed to another app through ACTION_VIEW. If no app handles the URI,
     * the download is ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only the URL is passed on; user agent, mime type and length are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     *  页面加载完毕，供子类使用
     */
    protected void loadFinish(WebView webView) {
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from calling loadUrl after the fragment is destroyed, and nulling
        // leaves nothing for onPageFinished to cancel later.
        if (mCloseButtonTimer != null) {
            mCloseButtonTimer.cancel();
            mCloseButtonTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back finishes the whole host activity instead of popping the fragment.
        getActivity().finish();
    }
}
