/*
 * Shows a web page in a fragment, hides parts of the page with injected JavaScript, and keeps the
 * title bar in step with the page title. The page address, a title and a dimension id come in
 * through the argument bundle, either from the no-arg constructor's defaults or from launch.
 * loadData uses the bound views, so binding must have run before it. It reads the arguments,
 * configures the WebView, starts the load and then calls initListener to attach the clients. The
 * WebViewClient drives mStateView: loading on page start, then content or empty on finish, and
 * empty on a main-frame error. A countdown timer restarted on each page start re-hides page
 * elements every half second for ten seconds, and onDestroy cancels it.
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

/**
 * 十二生肖,星座命格详情_这里是通过fragment进行加载的
 */
@SuppressLint("ValidFragment")
public class ShengXiao12ZTDetailFragment extends BaseFragment {
    @Bind(R.id.wv_content)
    protected WebView mWvContent;//界面内容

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
    /**
     * Bundle keys shared by the constructor, launch and loadData. DIMEN_ID holds a dimension
     * resource id, not a pixel value.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    /**
     * mUrl is kept so the reload button loads the same address that loadData loaded.
     */
    private String mUrl;
    private String webTitle;

    /**
     * Every instance starts with default arguments: a fixed page address, the marker title
     * "NewCPWebViewMyFragment" and dimension y46. setNavBarTitle never forwards the marker title
     * to the host activity. launch builds its own bundle with the same keys for the container
     * activity.
     */
    public ShengXiao12ZTDetailFragment() {
        Bundle args = new Bundle();
        args.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(args);
    }

    /**
     * Opens the fragment in a container activity that has no title bar, with dimension y35 for the
     * top offset. The title is empty, so loadData clears the title text and onPageFinished later
     * shows the page's own title.
     */
    public static void launch(Activity activity, String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "");
        args.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(activity, ShengXiao12ZTDetailFragment.class, args);
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter; the fragment drives the WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // The avatar, detail icon and progress bar are hidden up front; loading progress is shown
        // through mStateView instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // With an empty title, the title text is set to that empty value and the bar stays as laid
        // out. With a non-empty title, the bar is hidden and the title goes to the host activity
        // through setNavBarTitle.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // The WebView is pulled up by the dimension named in the arguments, using a negative top
        // margin; for example, a dimension of 46 px gives a top margin of -46. A missing key
        // defaults to id 0, getDimension throws for it, and the exception is swallowed, leaving
        // the layout params unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0.f - getResources()
                    .getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        // Settings are applied in order, so later calls win. The LOAD_NO_CACHE mode set here is
        // replaced by LOAD_DEFAULT further down.
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);// 关闭webview中缩放按钮
        webSettings.setBuiltInZoomControls(false);// 设置为false，禁用WebView缩放
        //设置自适应屏幕，两者合用
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // mWebSetting is the settings of the same WebView, fetched again.
        WebSettings mWebSetting = mWvContent.getSettings();
        mWebSetting.setDomStorageEnabled(true);//启用或禁用DOM存储API。
        mWebSetting.setAppCacheMaxSize(8 * 1024 * 1024);// 设置缓冲大小，我设的是8M
        // The app-cache path is set only while the fragment has an activity. It points at the
        // app's private "cache" directory, which getDir creates if it is absent.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            mWebSetting.setAppCachePath(appCachePath);
        }
        mWebSetting.setAllowFileAccess(true);
        mWebSetting.setAppCacheEnabled(true);
        mWebSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Above KitKat, mixed http and https content is allowed in compatibility mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until the chrome client sees progress 100 and unblocks them.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // From KitKat on, images load automatically. On older versions automatic loading starts
        // off, and onPageFinished switches it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The address comes from the arguments and is reused by the reload handler below. The
        // clients are attached in initListener right after loadUrl is called.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        //重新加载
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    boolean isRedirect = false;  //判断是否重定向
    boolean isPageOk = false;
    /**
     * This is the only hide timer. Each onPageStarted cancels the previous one before starting a
     * new one, and onDestroy cancels it.
     */
    private CountDownTimer mHideTimer;

    /**
     * The title is forwarded only when the host is a FragmentContainerActivity and the webTitle
     * field is not the constructor's marker value. The check reads the field, not the title
     * argument.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                // Each navigation shows the loading state and restarts the hide timer. The timer
                // ticks every 500 ms for 10 s, about 20 times, re-running the hiding scripts so
                // that elements added while the page is still loading are hidden too.
                mStateView.showLoading();
                //隐藏网页dom元素
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(10 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair of calls first redefines the global hideFooter1 and then calls
                        // it, so one function name is reused for every element. If a script's
                        // element is missing, it throws in the page and only that step is lost,
                        // because each loadUrl runs as a separate script.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");//隐藏所有iframe
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every span whose text contains the given phrase, not just the
                        // first one.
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for this one address keeps the WebView from navigating there.
                // Every other URL falls through to the default handling, which lets the WebView
                // load it.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Switches automatic image loading on for the versions where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The page title is cut at its first hyphen; for example, "A-B-C" becomes "A". A
                // null title, a title starting with one of the known error-page texts, or one
                // containing the handshake-failure text shows the empty state instead of content.
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    //H5网页的title需要删除带连线的部分
                    if (title.contains("走势图带连线")) {
                        // For example, "X走势图带连线" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no argument title, the bar is shown and the page title is used.
                    // Otherwise the argument title is kept in the text view and sent to the host
                    // activity.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // The timer's hiding scripts run once more after the page finishes. There is
                    // one addition: a script that hides the first p element whose text contains
                    // the given text.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");//隐藏所有iframe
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
                    view.loadUrl("javascript:function hideFooter1(){"
                            + "6666666666"
                            + "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){"
                            + "6666666666"
                            + "}");
                    view.loadUrl("javascript:hideFooter1();");
                    // loadFinish runs after all scripts are queued and before the content state is
                    // shown.
                    loadFinish(view);
                    mStateView.showContent();
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failing main-frame request shows the empty state. A later onPageFinished with a normal
                // title still switches the view back to content.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Images are unblocked once progress reaches 100. This happens apart from
                // onPageFinished, so it does not depend on the title checks there.
                if (newProgress == 100) { // 网页加载完成
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });

    }

    /**
     * This hook does nothing here; a subclass can override it to act on the WebView after each
     * successful page finish.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from sending scripts to the WebView once the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * 网页的下载监听
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whatever app handles ACTION_VIEW for the URL. If no app can
            // handle it, the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
