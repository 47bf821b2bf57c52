/*
 * Shows one web page inside a WebView with the app's own title and loading, content and empty
 * states. loadData reads the URL, title and offset from the arguments, configures the WebView and
 * starts the load; initListener then attaches the clients that drive the states. Each finished
 * page gets a title from its HTML title, falls back to the empty state on error-like titles, and
 * has a fixed set of page elements hidden by injected JavaScript. The shared webTitle field
 * decides whether the in-layout title bar or the host activity's nav bar shows the title.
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
public class WuXingZuoDetailFragment extends BaseFragment {

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    /**
     * Hidden when a fixed title is passed, and shown with the page's own title after load when
     * none is.
     */
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * Read from the arguments in loadData. An empty or null value means the title comes from each
     * loaded page; any other value is shown as a fixed title.
     */
    private String webTitle;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Holds a dimension resource id, not a pixel value; loadData resolves it and shifts the
     * WebView up by that amount.
     */
    public static final String DIMEN_ID = "dimenId";
    private String mUrl;

    /**
     * The no-argument constructor fills in a default URL, the marker title
     * "NewCPWebViewMyFragment" and the y46 offset. Because the title is non-empty, the layout's
     * title bar starts hidden, and setNavBarTitle skips this marker value.
     */
    public WuXingZuoDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens the page with an empty title and the smaller y33 offset. After each load, the layout's
     * title bar is then shown with the page's own title inside a host that has no title bar of its
     * own.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y33);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, WuXingZuoDetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        // Avatar, detail icon and progress bar stay hidden. Loading feedback goes through
        // mStateView instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if (!TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        } else {
            mTvTitle.setText(webTitle);
        }

        // The top margin is the negative of the resolved dimension. If y46 resolves to 46px, the
        // WebView starts 46px above its parent. If DIMEN_ID is absent, getInt returns 0,
        // getDimension(0) throws, and the catch leaves the default layout params in place.
        try {
            // 向上偏移，隐藏网页自带的标题栏
            ViewGroup.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((RelativeLayout.LayoutParams) layoutParam).setMargins(0, (int) (0 - (getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置默认的编码
        // The later setCacheMode(LOAD_DEFAULT) call in this method replaces this value.
        mWvContent.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);

        mWvContent.getSettings().setUseWideViewPort(true);

        // 启用或禁用WebView的插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用或禁用/数据库 设置此WebView使用 HTML5 DOM存储API API. 默认为 false。需要开启访问DOM存储API.
        mWvContent.getSettings().setDomStorageEnabled(true);

        // 禁用缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        /**
         * 加速效果缓存
         */
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024, an 8 MiB cap on the app cache.
        webseting.setAppCacheMaxSize(8388608L);
        // The cache path is set only while the fragment is attached to an activity. Otherwise the
        // WebView's own default path applies.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//只有在Android版本为Android 5.0 (API level 21) 或更高时才能在WebView混合使用http和https
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 先阻止加载网络图片，页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below KitKat, images stay off until onPageFinished turns automatic loading back on. That
        // is separate from the network-image block, which onProgressChanged lifts at 100%.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The URL is kept in a field so the reload view can load the same address again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        // The clients must be attached before the first callbacks matter, and loadUrl only queues
        // the load, so calling this right after still catches the first page start.
        initListener();
        // Reloads the original argument URL, not the page the user has navigated to.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Downloads are handed to another app as an ACTION_VIEW intent. If no installed app handles
     * the URI, the download is ignored.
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

    /**
     * Checks the webTitle field, not the title parameter. With the default marker title nothing is
     * set, and nothing is set either when the host is not a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            // 需要设置navbar title
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Recreated on every page start and cancelled in onDestroy, so at most one timer runs at a
     * time.
     */
    private CountDownTimer mHideTimer;

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                mStateView.showLoading();
                // The previous timer is cancelled before a new one is made. Without this,
                // redirects or quick navigations would stack timers, and the older ones could no
                // longer be reached to cancel.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to this one exact address string. A variant
                // such as one without the trailing slash is not caught and loads normally.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Undoes the pre-KitKat setting from loadData once the page is done.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps only the text before the first hyphen, so "Lotto-Home" becomes "Lotto". A
                // title that starts with "-" becomes empty, and that empty title is still shown.
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title or one matching these error-page texts shows the empty state and
                // returns early. The element hiding, loadFinish and showContent are then skipped
                // for that page.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title
                        .contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // Cuts the title just before "带连线", so "双色球走势图带连线" becomes "双色球走势图".
                if (title.contains("走势图带连线")) {
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // With no fixed title, the layout's title bar is made visible here, even though
                // loadData hid it only in the non-empty case.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // 隐藏网页中不需要的元素
                String FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('annot')[0].style.display='none';}";
                // Each step first defines a global hideFooter1 and then calls it, and the next
                // step redefines it. Every call must therefore directly follow its own definition.
                // If the page lacks the targeted element, only that call throws in the page, and
                // the later steps still run.
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('baiduimageplusm-title-img-only')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('interopt')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('comment')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('ice ice_7 list list1')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('list list1')[1].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('list list2 drop_list')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('ic_plus')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('ic_home')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('ic_top')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){document.getElementsByClassName('list drop_list')[0].style.display='none';}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                FootViewjs = "javascript:function hideFooter1(){6666666666}";
                view.loadUrl(FootViewjs);
                view.loadUrl("javascript:hideFooter1();");
                // Runs before the content state is shown, giving subclasses a hook after the
                // hiding scripts have been queued.
                loadFinish(view);
                mStateView.showContent();
            }

            // The request-based overload is called for sub-resource failures too; only a
            // main-page failure shows the empty state. A later onPageFinished with a normal
            // title switches back to content.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        // Network images were blocked in loadData to speed up the first render. Unblocking at 100%
        // lets them load once the page itself is done.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 加载完成后再放开网络图片
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty here. It is called once per successfully titled page from onPageFinished, for
     * subclasses to extend.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops the timer from outliving the fragment. Nulling it lets a later
        // onPageStarted skip the cancel.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Also wired through the generated binder, which adds tap debouncing. It finishes the whole
     * host activity, not only this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
