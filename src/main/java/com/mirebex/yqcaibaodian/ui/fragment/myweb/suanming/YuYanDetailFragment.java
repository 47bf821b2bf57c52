/*
 * Shows a web page in a WebView and hides parts of that page by injecting JavaScript into it. The
 * arguments carry the URL, an optional title and a dimension resource. The no-arg constructor sets
 * default arguments, and launch builds its own bundle for a FragmentContainerActivity. loadData
 * configures the WebView, loads the URL and calls initListener. The WebViewClient that
 * initListener installs moves mStateView between loading, content and empty, starts a
 * script-injection timer on each page start and injects the scripts once more when the page
 * finishes. mHideTimer is shared by onPageStarted, which replaces it, and onDestroy, which cancels
 * it.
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

/**
 * SuppressLint silences the lint check on this fragment's constructor, which sets its own
 * arguments.
 */
@SuppressLint("ValidFragment")
public class YuYanDetailFragment extends BaseFragment {

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    /**
     * Receives either the page title or the title argument, depending on whether webTitle is
     * empty.
     */
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    /**
     * Hidden in loadData when a title argument is given; made visible in onPageFinished when
     * webTitle is empty.
     */
    @Bind(R.id.lay_title_bar)
    protected  View viewTitleBar;
    /**
     * Clicking this reloads mUrl; the listener is attached at the end of loadData.
     */
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    /**
     * Protected so that subclasses can reach the WebView, for example from loadFinish.
     */
    @Bind(R.id.wv_content)
    protected  WebView mWvContent;

    /**
     * Read from the arguments in loadData and reused by the reload click.
     */
    private String mUrl;
    /**
     * Empty means the page's own title is shown after loading; non-empty means this fixed title is
     * used instead.
     */
    private String webTitle ;
    public final static String URL = "url";
    public final static String WEB_TITLE = "webTitle";
    public final static  String DIMEN_ID = "dimenId";
    /**
     * Default arguments: a fixed sitemap URL, the marker title that setNavBarTitle skips, and
     * R.dimen.y46, which loadData uses as the WebView's negative top margin.
     */
    public YuYanDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL,"https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE,"NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        this.setArguments(bundle);
    }

    /**
     * Opens this fragment in a FragmentContainerActivity without a title bar, for the given URL.
     * The empty title makes the page title show, and R.dimen.y35 sets the top offset.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL,url);
        bundle.putString(WEB_TITLE,"");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, YuYanDetailFragment.class, bundle);
    }


    /**
     * RequiresApi is only a lint marker for API 21 and above; it does not block the call at run
     * time.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the bar text is cleared and onPageFinished fills it in later. With a
        // title, the in-page bar is hidden and the title goes to the host activity's bar.
        if (TextUtils.isEmpty(webTitle)){
            mTvTitle.setText(webTitle);
        }else{
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Pulls the WebView up by the DIMEN_ID dimension through a negative top margin. For
        // example, 40.7 px gives (int)(-40.7) = -40. A missing resource id (default 0) makes
        // getDimension throw; the empty catch swallows it and the layout params stay unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);  //启用js脚本
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");// 设置字符编码

        // The later setCacheMode(LOAD_DEFAULT) acts on the same settings object, so that later
        // mode is the one in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //取消缓存
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);

        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false);//设置是否支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);//设置是否使用内置的缩放机制
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);//DOM Storage
        // 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//设置的最大缓存
        // With no attached activity, no app cache path is set.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }

        webseting.setAllowFileAccess(false);//File访问设置
        webseting.setAppCacheEnabled(true);//缓存访问设置
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Compatibility mode lets a secure page load some insecure subresources.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onProgressChanged reports 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // From API 19 images load automatically. Below that they start off, and onPageFinished
        // switches them on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads go to MyWebViewDownLoadListener instead of being handled inside the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        // Installs the clients that drive the state view and the script injection.
        initListener();
        // Reload re-requests the URL read from the arguments, not the page the user has navigated
        // to.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }
    /**
     * Sends res to the host's nav bar unless the host is not a FragmentContainerActivity or the
     * field webTitle equals the default marker. The field is tested, not res.
     */
    private void setNavBarTitle(String res){
        if (!"NewCPWebViewMyFragment".equals(webTitle) && this.getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity)this.getActivity()).setNavBarTitle(res);
        }
    }
    /**
     * Downloads are handed to whatever app handles ACTION_VIEW for the URI. If none exists,
     * the download is ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // startActivity goes through the fragment, so the fragment must be attached to a host
            // when a download starts.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
    boolean isRedirect=false;
    boolean isPageOk=false;
    /**
     * Timer for the current page load. onPageStarted replaces it and onDestroy cancels it.
     */
    private CountDownTimer mHideTimer;
    @Override
    public void initListener() {

        // javascript: URLs run only with JavaScript enabled, and the injection below depends on
        // them.
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Re-injects the hiding scripts every 500 ms for 10 s, about 20 ticks. This
                // catches elements that appear after the page starts loading. A new timer
                // replaces the previous one on every onPageStarted.
                mStateView.showLoading();
                // Cancelling first keeps one injection series running at a time, instead of adding
                // a new 10 s series for every navigation.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // 页面加载期间反复注入脚本，隐藏页面中的多余元素
                CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair redefines hideFooter1 and then calls it, so every call runs
                        // the body just defined. A selector that matches nothing throws inside
                        // that one script, and the later pairs still run as separate evaluations.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every iframe on the page, not just the first.
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides each span whose text contains the fixed phrase.
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // NAV2_BOX is looked up by id rather than by class.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    // Nothing happens when the 10 s run out. Elements that appear later stay
                    // visible unless onPageFinished hides them.
                    @Override
                    public void onFinish() {
                    }
                };
                countDownTimer.start();
                mHideTimer = countDownTimer;

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this exact URL is cancelled, by returning true. A URL that differs in any
                // character, such as a missing trailing slash, falls through to the default
                // handling.
                if(url != null && url.equals("https://m.meiguoshenpo.com/")){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the automatic image loading that loadData left off below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // Cuts the title at its first '-'. For example, "Abc-Site" becomes "Abc", and a
                // title that starts with '-' becomes empty.
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, a title that starts with one of the known error-page texts, or one
                // that contains the SSL handshake failure text leads to the empty state instead of
                // content.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页")&& !title.startsWith("网页无法打开")&&!title.contains("525: SSL handshake failed")) {
                    // For example, "X走势图带连线" is cut to "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty webTitle shows the in-page bar with the page title. Otherwise the
                    // fixed title goes both to the bar text and to the host nav bar.
                    if (TextUtils.isEmpty(webTitle)){
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Runs the same hiding steps as the timer once more after load. It adds a step
                    // that hides the first paragraph whose text contains a fixed site text.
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
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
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

                    // The subclass hook runs after the scripts are queued and before the content
                    // state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }

            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called only on API 23 and above. Older versions call the
                // deprecated form, which is not overridden here.
                super.onReceivedError(view, request, error);
                // Only a main-frame error switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% progress, network images are unblocked, undoing
                // setBlockNetworkImage(true) from loadData.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }

            }
        });
    }

    /**
     * Hook for subclasses, called only for pages that passed the title checks; empty here.
     */
    protected void loadFinish(WebView view) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick from calling loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns no presenter.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        // The layout must hold every id that the binder looks up.
        return R.layout.activity_web_view;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity, not only this fragment.
        getActivity().finish();
    }
}
