/*
 * Shows a web page inside a fragment. The URL, a title and a dimension id arrive in the argument
 * bundle, built either by the one-argument constructor or by launch, which picks a container
 * activity with or without a title bar. loadData reads those arguments, configures the WebView,
 * loads the URL and calls initListener. Once a page has finished, links to other URLs leave this
 * view: http(s) links open DQDNewsDetailFragment and other schemes go out through an ACTION_VIEW
 * intent. Each finished page gets its title set, scripts injected and the loadFinish hook called;
 * subclasses may override loadFinish and overrideUrlLoading.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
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
import com.mirebex.yqcaibaodian.utils.DialogUtils;

/**
 * 网页加载
 */
@SuppressLint("ValidFragment")
public class DQDBiSaiDetailFragment extends BaseFragment {
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";

    boolean isRedirect = false;
    /**
     * Set true by onPageFinished and back to false by the reload button; while it is false,
     * shouldOverrideUrlLoading lets every navigation load in place.
     */
    boolean isPageOk = false;
    private String mUrl;
    private String webTitle;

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
     * The framework needs a public no-argument constructor to recreate the fragment, which then
     * reads the arguments from its saved bundle.
     */
    public DQDBiSaiDetailFragment() {
    }

    /**
     * Stores the marker title "NewCPWebViewMyFragment", which setNavBarTitle treats as leaving the
     * activity title alone, and R.dimen.y26, whose size loadData applies as a negative top margin.
     */
    public DQDBiSaiDetailFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y26);
        setArguments(bundle);
    }

    /**
     * DIMEN_ID 0 makes the getDimension lookup in loadData throw; its catch swallows that, so no
     * margin is applied.
     */
    public static void launch(final Activity from, final String url, String webTitle) {
        final Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, 0);

        // An empty title opens the container without a title bar, and a non-empty title opens the
        // default container.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from,
                    DQDBiSaiDetailFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, DQDBiSaiDetailFragment.class, bundle);
        }

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: the fragment drives its WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // 设置标题
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title, the fragment's own bar is shown and its text stays empty until
        // onPageFinished puts in the page title. With a title, the bar is hidden and the title
        // goes to the hosting activity.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Example: with R.dimen.y26 the top margin is minus that dimension in pixels, which
            // shifts the WebView up. Any lookup failure leaves the WebView's layout params
            // unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");

        // The later setCacheMode(LOAD_DEFAULT) replaces this LOAD_NO_CACHE setting before the page
        // loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);

        //缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWvContent.getSettings().setLoadWithOverviewMode(true);
        //缓存
        WebSettings webseting = mWvContent.getSettings();
        // 设置支持DomStorage
        webseting.setDomStorageEnabled(true);
        // 设置支持AppCache
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);

        // getActivity() is null when the fragment is detached, and the cache path is then left
        // unset.
        if (getActivity() != null) {
            // 设置AppCash缓存路径
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        // 设置允许访问文件数据
        webseting.setAllowFileAccess(true);
        // 设置开启应用缓存
        webseting.setAppCacheEnabled(true);
        //缓存模式，使用默认的缓存策略
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Lets pages load resources over mixed schemes; only set above KITKAT.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Network images stay blocked until onProgressChanged reports 100.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Before KITKAT automatic image loading starts off, and onPageFinished switches it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);

        initListener();

        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isPageOk first, so the reloaded page and its redirects load in place
                // instead of opening elsewhere.
                isPageOk = false;
                mWvContent.loadUrl(mUrl);
            }
        });

        // Exposes JavaScriptInterface to page scripts as window.onBack, and the script injected in
        // onPageFinished routes the page's back button to it.
        mWvContent.addJavascriptInterface(new JavaScriptInterface(), "onBack");
    }

    /**
     * 设置顶部标题
     */
    private void setNavBarTitle(String title) {
        // Returns on the constructor's marker title, leaving the host's title untouched; other
        // titles reach the host only when it is a FragmentContainerActivity.
        if ("NewCPWebViewMyFragment".equals(webTitle))
            return;

        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    class JavaScriptInterface {
        /**
         * Web页中返回按钮点击事件的回调
         */
        @JavascriptInterface
        public void onBackClick() {
            // Reached from the injected back-button handler; closes the hosting activity.
            getActivity().finish();
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                // Each page start shows a progress dialog, which onPageFinished and
                // onReceivedError hide; shutDownProgressDialog is also passed 5000.
                DialogUtils.showProgressDialog(getActivity(), "请稍后...");
                DialogUtils.shutDownProgressDialog(5000);
            }

            /**
             * url拦截分发
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returns false before the first page finishes or for the starting URL itself, so
                // the WebView loads those in place and the initial redirects get through. Example:
                // after loading, a tap on an https link calls overrideUrlLoading, opens
                // DQDNewsDetailFragment with an empty title and returns true, so this view stays
                // on its page.
                if (isPageOk && !url.equals(mUrl)) {

                    // The "http" prefix already covers "https".
                    if (url.startsWith("http") || url.startsWith("https")) {
                        overrideUrlLoading(view, url);
                        //普通http链接形式
                        DQDNewsDetailFragment.launch(getActivity(),url,"");
                    } else {
                        // Other schemes go to whatever app handles them; any failure, such as no
                        // handler, is ignored and the link is still consumed.
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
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
                // Switches automatic image loading on where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                isPageOk = true;
                DialogUtils.hideProgressDialog();
                DialogUtils.hideProgressDialog();

                String title = view.getTitle();
                // A null title, one starting with any of the listed error texts, one contained in
                // the URL, or the SSL handshake message shows the empty state and skips the rest.
                // An empty title counts too, since every URL contains the empty string.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }

                // 设置顶部标题
                if (TextUtils.isEmpty(webTitle)) {
                    mTvTitle.setText(title);
                    setNavBarTitle(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                //加载该js方法
                mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('back-con')[0];" +
                        "div.onclick=function(){" +
                        "window.onBack.onBackClick()" +
                        "}");
                // Each pair redefines hideFooter and then calls it: this one clicks j-foot-close,
                // and the next ones hide the last div under app, the slide-hao swiperWrap block
                // and links containing the given text.
                view.loadUrl("javascript:function hideFooter(){document.getElementById('j-foot-close').click();}");
                view.loadUrl("javascript:hideFooter();");

                view.loadUrl("javascript:function hideFooter(){var vs = document.getElementById('app').getElementsByTagName('div');vs[vs.length-1].style.display='none';}");
                view.loadUrl("javascript:hideFooter();");

                view.loadUrl("javascript:function hideFooter(){document.getElementsByClassName('slide-hao swiperWrap')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter();");

                view.loadUrl("javascript:function hideFooter(){var vs = document.getElementsByTagName('a');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('打开懂球帝') != -1){vs[i].style.display='none'}}}");
                view.loadUrl("javascript:hideFooter();");

                view.loadUrl("javascript:function hideFooter(){aaaaaaaa}");
                view.loadUrl("javascript:hideFooter();");

                view.loadUrl("javascript:function hideFooter(){aaaaaaaa}");
                view.loadUrl("javascript:hideFooter();");

                // Subclass hook, called after the scripts are queued and before the content is
                // shown.
                loadFinish(view);

                mStateView.showContent();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only hides the dialog; the state view is left unchanged.
                super.onReceivedError(view, request, error);
                DialogUtils.hideProgressDialog();
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {

                if (newProgress == 100) {

                    // Undoes the setBlockNetworkImage(true) from loadData once progress reaches
                    // 100.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }

            }
        });
    }

    /**
     * Empty by default; runs after each page that passes the title check.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * 子类可重写，在打开http链接前处理自己的逻辑
     */
    public void overrideUrlLoading(WebView view, String url) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Called through the ViewBinder's debounced listener on the back icon.
        getActivity().finish();
    }

    /**
     * WebView的DownloadListener
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Hands the download URL to an external app; if none handles it,
            // ActivityNotFoundException is ignored and nothing downloads.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
