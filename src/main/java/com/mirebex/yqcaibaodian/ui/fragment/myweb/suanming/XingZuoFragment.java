/*
 * Shows a fixed mobile web page in a WebView inside a fragment hosted by
 * FragmentContainerActivity, and hides parts of that page with injected JavaScript. launch and the
 * constructor place the URL, the title and a dimension id in the arguments. loadData configures
 * the WebView, loads the URL and calls initListener. The WebViewClient moves mStateView between
 * loading, empty and content. It hides page elements on a repeating timer kept in mHideTimer,
 * which onDestroy cancels. Once a page has finished, link taps open a detail fragment or an
 * external app instead of loading here.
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
public class XingZuoFragment extends BaseFragment {


    @Bind(R.id.iv_back)
    ImageView mIvBack;

    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;

    @Bind(R.id.iv_detail)
    ImageView mIvDetail;

    /**
     * Tapping this view reloads mUrl, through the listener set in loadData.
     */
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.tv_author)
    TextView mTvTitle;

    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * Argument keys that launch and the constructor write and loadData reads.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    private String webTitle;

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    private String mUrl;//保存url用于重新加载

    /**
     * An empty title picks the NoTitleBar container; any other title uses the default container,
     * and loadData then hides the fragment's own bar. This path passes R.dimen.y46 as the offset,
     * while the constructor passes y55.
     */
    public static void launch(Activity from, String weebTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/zhuanti/xingzuo/");
        bundle.putString(WEB_TITLE, weebTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(weebTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, XingZuoFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, XingZuoFragment.class, bundle);
        }
    }

    /**
     * Default arguments. The title "NewCPWebViewMyFragment" is a marker that setNavBarTitle skips,
     * so the host's nav bar is left unchanged.
     */
    public XingZuoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/zhuanti/xingzuo/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y55);
        setArguments(bundle);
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
        // A non-empty title hides this fragment's bar and shows the title in the host's nav bar
        // instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the DIMEN_ID dimension, which pulls the WebView up
            // by that height. If DIMEN_ID is absent, getInt returns 0, getDimension(0) throws, and
            // the catch keeps the layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");/*设置文本编码*/

        // The cache mode is set again below to LOAD_DEFAULT, and that later call is the value in
        // effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭缓存
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);


        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true); // 缩放适应屏幕
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // The cap is 1024 * 1024 * 8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);// 设置H5缓存大小,8Mb
        // The app cache path is set only while the fragment is attached to an activity.
        if (null != getActivity()) {
            String appCachPath = getActivity().getApplicationContext().
                    getDir("cache", Context.MODE_PRIVATE).getPath();// 获取H5缓存路径
            webseting.setAppCachePath(appCachPath);
        }
        webseting.setAllowFileAccess(true);// 设置允许访问文件数据
        webseting.setAppCacheEnabled(true);// 是否开启缓存,默认false
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Below KITKAT, automatic image loading starts off and onPageFinished switches it on.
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
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * The check reads the field webTitle, not the parameter. The host's title changes only when
     * the host is a FragmentContainerActivity and the title is not the constructor's marker.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    boolean isRedirect = false;
    /**
     * Stays false until a page finishes with a usable title. While false, shouldOverrideUrlLoading
     * lets every URL load inline.
     */
    boolean isPageOk = false;
    /**
     * Shared by onPageStarted, which replaces it, and onDestroy, which cancels it.
     */
    private CountDownTimer mHideTimer;

    @Override
    public void initListener() {
        // JavaScript is needed for the javascript: URLs that hide page elements.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start runs a 30 s timer ticking every 500 ms, about 60 rounds, and
                // replaces any earlier one.
                // This re-hides the elements if the page adds them again while it loads.
                mStateView.showLoading();
                // 加载期间反复隐藏页面上的页脚和导航元素
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                CountDownTimer timer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Each pair redefines the single global hideFooter1 and then calls it.
                        // Each call therefore runs the latest body, which targets one element: an
                        // id or the first match of a class.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");

                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");

                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }

                    // Nothing happens at the end, so the hiding stops 30 s after the page started.
                    @Override
                    public void onFinish() {
                    }
                };
                mHideTimer = timer;
                timer.start();


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The start URL, and any URL before the first page finishes, loads inside this
                // WebView.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                // Web links open in a XingZuoDetailFragment. The site root URL is consumed without
                // loading anything.
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (!url.equals("https://m.meiguoshenpo.com/"))
                        XingZuoDetailFragment.launch(getActivity(), url);
                } else {
                    // Other schemes go to an external app. If no app handles the link, the
                    // exception is dropped.
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    } catch (Exception e) {

                    }
                }
                // Returning true stops this WebView from loading the URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = view.getTitle();

                // An error-like or missing title shows the empty state. isPageOk stays false, so
                // the next navigation still loads inline.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // Cuts the title at "带连线". For example, "ABC走势图带连线" becomes "ABC走势图".
                if (title.contains("走势图带连线")) {
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // With no configured title, the bar is shown again with the page's own title.
                // Otherwise the configured title is kept in both places.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                // Runs the same hiding snippets once more when the page finishes.
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");

                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");

                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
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
                // From here on, link taps go through the routing in shouldOverrideUrlLoading.
                isPageOk = true;
                // A hook that runs before the content state is shown; it is empty here.
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state. A failing image or script
                // does not.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Releases the image block set in loadData once loading completes.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    /**
     * An extension point called at the end of each successful onPageFinished.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from calling loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not only this fragment.
        getActivity().finish();
    }

    /**
     * Hands each download URL to an external app through ACTION_VIEW.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can open the URL, the ActivityNotFoundException is dropped and nothing is
            // downloaded.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

        }
    }
}
