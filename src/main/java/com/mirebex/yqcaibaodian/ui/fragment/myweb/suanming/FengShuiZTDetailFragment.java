/*
 * Shows a web page full screen in a WebView, with a loading, empty and content state and a reload
 * button. Arguments give the URL, a title mode and a dimension used as a negative top margin.
 * loadData reads them, configures the WebView, starts the load and then calls initListener, which
 * installs the page callbacks. While a page loads, a timer re-runs a series of scripts that hide
 * page elements every 500 ms, and the same scripts run once more when the page finishes. The page
 * title then sets the shown title, unless it marks an error page, in which case the empty state is
 * shown instead.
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
public class FengShuiZTDetailFragment extends BaseFragment {
    /**
     * Argument keys read in loadData: the page to load, the title mode (empty means use the page's
     * own title) and a dimension resource id for the web view's top offset.
     */
    public static final String URL = "url";

    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    @Bind(R.id.wv_content)
    protected WebView mWvContent;


    private String mUrl;
    /**
     * Holds at most one running hide timer. It is replaced on each page start and cancelled in
     * onDestroy.
     */
    private CountDownTimer mHideTimer;

    /**
     * Opens the fragment in a container without a title bar. The empty title makes loadData and
     * onPageFinished show the page's own title in the fragment's title bar.
     */
    public static void launch(Activity activity, String url) {
        Bundle extras = new Bundle();
        extras.putString(URL, url);
        extras.putString(WEB_TITLE, "");
        extras.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, FengShuiZTDetailFragment.class, extras);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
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

    private String webTitle;

    /**
     * Installs default arguments, so an instance built without launch still has a URL, a dimension
     * and a title. That title equals the value setNavBarTitle skips, so the host's nav bar title
     * stays unchanged.
     */
    public FengShuiZTDetailFragment() {
        Bundle extras = new Bundle();
        extras.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        extras.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        extras.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(extras);
    }

    /**
     * Needs the bound views and the arguments to be in place. It hides the unused header images
     * and the progress bar, then sets the title mode, the layout offset and the settings, and
     * starts the load.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the fragment's own bar stays visible and its text is filled later
        // from the page title. Otherwise the bar is hidden and the fixed title goes to the host's
        // nav bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin is minus the dimension, so a dimension of 35 px sets the margin to
            // -35 and pulls the page up by 35 px. With no DIMEN_ID, getDimension(0) throws, the
            // empty catch swallows it, and the layout params stay unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true); //是否可用javascript交互
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//UTF8
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
        mWvContent.getSettings().setSupportMultipleWindows(false);    //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);//是否可用Storage,也叫DOM----》sessionStorage、localStorage
        mWvContent.getSettings().setSupportZoom(false);       //不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);//不显示缩放原始按钮
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//显示一列
        mWvContent.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of app cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The cache path needs a Context, so it is set only while the fragment is attached.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Applied only above API 19.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 图片在页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19 images are not loaded automatically until onPageFinished.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads are handed to other apps instead of being fetched by the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        //根据url加载
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Takes the title as an argument but tests the field webTitle. Only a host that is a
     * FragmentContainerActivity receives the title.
     */
    private void setNavBarTitle(String title) {

        if (!"NewCPWebViewMyFragment".equals(webTitle)) {

            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    boolean isRedirect = false;
    boolean isPageOk = false;

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        // Page callbacks switch mStateView between loading, empty and content, and inject scripts
        // that hide page elements.
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Every navigation, redirects included, shows the loading state again until
                // onPageFinished or onReceivedError changes it.
                mStateView.showLoading();
                // 加载期间反复注入脚本隐藏页面上的多余元素
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Fires every 500 ms for 10,000 ms, roughly 20 rounds, so elements added late by
                // the page are still hidden. onFinish does nothing.
                mHideTimer = new CountDownTimer(10000, 500) {

                    @Override
                    public void onTick(long l) {
                        // Each pair redefines the global hideFooter1 and then calls it, so the
                        // order inside a pair matters. If a target element is absent, that call
                        // throws in the page and only that rule is skipped.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();

            }

            //拦截指定的首页地址，其余链接按默认方式处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to this exact URL only, so tapping such a link
                // does nothing. Every other URL gets the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on for the API levels where loadData switched it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The title is cut at its first dash, so "Name-Site" becomes "Name". A title
                // without a dash is kept whole.
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, one starting with any of the listed error texts, or one containing
                // the SSL failure text shows the empty state. In that case no scripts run and
                // loadFinish is not called.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // Drops the trailing phrase, so "X走势图带连线" becomes "X走势图". The shorter search
                    // text sits inside the checked phrase, so indexOf never returns -1 here.
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // In the empty-title mode, the title bar is shown and filled from the page.
                    // Otherwise the fixed title is kept and passed on to the host again.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // The same hiding scripts run once more after the page finishes, plus a rule
                    // for paragraphs. That rule hides only the first matching paragraph, because
                    // the loop breaks after it.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');for(var i=0;i<ps.length;i++){if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){ps[i].style.display='none';break;}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Subclasses can act on the loaded page here. It runs after the scripts and
                    // before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed main-frame request shows the empty state. A later successful onPageFinished can
                // switch back to content.
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are ignored, so only the
                // page itself can switch to the empty state. This overload is called by the system
                // only on API 23 and later.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Lifts the image block set in loadData once progress reaches 100, so text is
                // shown before network images load.
                if (progress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    /**
     * Empty by default and called only from onPageFinished on a non-error page.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * The fragment supplies no presenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Stops the hide timer so its ticks no longer call loadUrl on the WebView once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Wired to the back image by the ViewBinder through a debounced listener, and closes the host
     * activity.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Downloads are handed to another app through ACTION_VIEW. If no app handles the URL,
     * the download is ignored.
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
}
