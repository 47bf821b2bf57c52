/*
 * Shows a fixed portal page in a WebView inside a FragmentContainerActivity, using either its own
 * title bar or the host's nav bar depending on whether a title was passed. launch packs the URL,
 * title and a dimension id into arguments; loadData reads them, offsets and configures the
 * WebView, loads the page and calls initListener. The WebViewClient lets the first page and its
 * redirects load in place. Once a page has finished with an acceptable title and set isPageOk, it
 * sends other links to a detail fragment or an external app. Network images stay blocked until
 * progress reaches 100.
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
public class SDCaiPiaoFragment extends BaseFragment {
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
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
    private String webTitle;
    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * A no-argument construction still gets the portal URL, a marker title and the y30 offset, so
     * loadData has arguments to read; the marker title hides the in-page bar and is never pushed
     * to the nav bar.
     */
    public SDCaiPiaoFragment() {
        Bundle b = new Bundle();
        b.putString(URL, "http://portal.sample-host.example/");
        b.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        b.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(b);
    }

    public static void launch(Activity from, String webTitle) {
        Bundle b = new Bundle();
        b.putString(URL, "http://portal.sample-host.example/");
        b.putString(WEB_TITLE, webTitle);
        b.putInt(DIMEN_ID, R.dimen.y46);
        // An empty title selects the container without a title bar, since the fragment then shows
        // its own bar and fills it from the page title.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SDCaiPiaoFragment.class, b);
        } else {
            FragmentContainerActivity.getInstance().launch(from, SDCaiPiaoFragment.class, b);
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
        // An empty title keeps the in-page bar, which onPageFinished later fills from the page;
        // otherwise the host's nav bar shows the title instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the DIMEN_ID dimension, pulling the WebView up by
            // that amount; a missing id (default 0) makes getDimension throw, and the catch leaves
            // the layout's own params.
            layoutParam.setMargins(0, (int) (0.0f - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This LOAD_NO_CACHE is replaced by the LOAD_DEFAULT set further down, which is the mode
        // in effect when the page loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 是否使用宽视图
        mWvContent.getSettings().setUseWideViewPort(true);
        // 插件状态
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 是否启用数据存储
        mWvContent.getSettings().setDomStorageEnabled(true);
        // 是否支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        // 是否提供放大缩小控件
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // 开启 application 缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 设置缓存大小上限
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // Without an attached activity, no cache path is set.
        if (getActivity() != null) {
            // 定义原生缓存文件存放的路径
            String appCacheDir = getActivity().getApplicationContext().getDir("cache",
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
        // Network images are blocked until onProgressChanged reports 100, so the page text renders
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below KitKat, automatic image loading starts off and onPageFinished switches it on once
        // the page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload retries mUrl, the argument URL, not whichever page is currently shown.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    private void setNavBarTitle(String title) {
        // This checks the webTitle field rather than the title argument, so the constructor's
        // marker title never reaches the host.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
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
                // Each page start, redirects included, switches the shared state view to loading
                // until onPageFinished shows content or empty.
                mStateView.showLoading();
                new CountDownTimer(30000, 500) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first acceptable page has finished, isPageOk is false and every
                // navigation, such as the portal's redirects, loads in place; afterwards only a
                // URL equal to mUrl does.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // Example: a link containing /cpzx/ opens SDCPZiXunDetailFragment; any
                        // other http or https link opens SDCPKaiJiangDetailFragment.
                        if (url.contains("/cpzx/")) {
                            SDCPZiXunDetailFragment.launch(getActivity(), url);
                        } else {
                            SDCPKaiJiangDetailFragment.launch(getActivity(), url);
                        }
                    } else {
                        // Non-http schemes go to an external app that handles them; the component
                        // and selector are cleared on the intent, and failures such as having no
                        // handler are ignored.
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    // Returning true stops the WebView from loading the link itself.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a title starting with one of the listed error-page prefixes, or
                // one containing the SSL handshake failure text counts as a failed load and shows
                // the empty state.
                if (null != title && (!title.startsWith("系统发生错误")) && (!title.startsWith("找不到网页"))
                        && (!title.startsWith("网页无法打开")) && (!title.contains("525: SSL handshake failed"))) {
                    if (title.contains("走势图带连线")) {
                        // Example: 'A走势图带连线' becomes 'A走势图', cut at the first 带连线.
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty argument title shows the in-page bar with the page's title;
                    // otherwise the argument title is used in both places.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    /**多种方法，隐藏最下面的文字*/
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('am-footer am-footer-default am-no-layout')[0].style.display='none';}");
                    // The first injected function hides the first element carrying the footer's
                    // class names; later lines redefine and call the same function name.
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
                    // isPageOk is set only here, which turns on link interception in
                    // shouldOverrideUrlLoading for later navigations.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent, the image block from loadData is lifted so images are fetched.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook, called from onPageFinished only after an acceptable title and with isPageOk
     * already true; subclasses can override it to work on the loaded page.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Reached through the binder's debounced click listener; finishes the whole host activity,
        // not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands each download URL to an external viewer through ACTION_VIEW instead of downloading
     * inside the WebView; if no app can handle it, ActivityNotFoundException is caught and nothing
     * happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
