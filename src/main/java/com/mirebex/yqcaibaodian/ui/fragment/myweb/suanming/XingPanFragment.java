/*
 * Shows one fixed web page in a WebView and keeps the user inside the app. loadData reads the
 * arguments bundle, lays out and configures the WebView, starts the load, then calls initListener
 * to attach the clients. Each page start runs a repeating timer, and each finished page runs a
 * one-off pass, both injecting JavaScript that hides page elements; a page whose title looks like
 * an error page shows the empty state instead. After the first good page (isPageOk), http(s) links
 * open in XingPanDetailFragment and other schemes go to an outside app. The hide timer is shared
 * state, replaced at each page start and cancelled in onDestroy.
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
 * Lint's ValidFragment check is silenced; a public no-argument constructor still exists, so the
 * system can recreate the fragment, and it rebuilds the same arguments each time.
 */
@SuppressLint("ValidFragment")
public class XingPanFragment extends BaseFragment {




    /**
     * These fields are filled by the generated ViewBinder by id and are valid only between bind
     * and unbind.
     */
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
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

    private String webTitle;
    /**
     * Keys into the arguments bundle, read back in loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    private String mUrl; //加载的url
    /**
     * Holds a dimension resource id, not a pixel value; loadData turns it into a negative top
     * margin for the WebView.
     */
    public static final String DIMEN_ID = "dimenId";

    /**
     * The default title equals the string setNavBarTitle checks for, so a fragment left with these
     * arguments never changes the host activity's title.
     */
    public XingPanFragment() {
        Bundle args = new Bundle();
        args.putString(URL, "https://m.meiguoshenpo.com/xingpan/");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(args);
    }

    /**
     * An empty title picks the container without a title bar; any other title uses the default
     * container. This path passes y46 as the margin dimension, while the constructor uses y30.
     */
    public static void launch(Activity fromActivity, String webTitle) {
        Bundle args = new Bundle();
        args.putString(URL, "https://m.meiguoshenpo.com/xingpan/");
        args.putString(WEB_TITLE, webTitle);
        args.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(fromActivity, XingPanFragment.class, args);
        }else {
            FragmentContainerActivity.getInstance().launch(fromActivity, XingPanFragment.class, args);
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
    boolean isRedirect = false;
    /**
     * Set only after a page finishes with a usable title, and never reset;
     * shouldOverrideUrlLoading intercepts links only once it is true.
     */
    boolean isPageOk = false;
    /**
     * The one live hide timer; a new page start cancels and replaces it, and onDestroy cancels it.
     */
    private CountDownTimer mHideTimer;
    /**
     * Marked for API 21+ because the error callback attached in initListener uses the
     * request-based overload, which exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Avatar, detail icon and progress bar are not used here; loading is shown through
        // mStateView instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the text view gets the empty string and the in-layout bar stays;
        // onPageFinished later fills in the page title. With a title, the in-layout bar is hidden
        // and the title goes to the host activity's bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        }
        else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // The WebView is pulled up by the dimension's pixel size, so a value resolving to 46 px
        // gives a top margin of -46. If DIMEN_ID is missing, getInt returns 0, getDimension(0)
        // throws, and the catch leaves the old layout params in place.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception ex){
        }
        //支持js
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //设置支持字符集
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 不使用cache缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        //禁止缩放
        mWvContent.getSettings().setSupportZoom(false);
        //隐藏原生的缩放控件
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 缩放到全部
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        //开启DOM storage API功能
        webseting.setDomStorageEnabled(true);
        //设置appCache缓存文件最大值(现设置为8m)
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);

        // The app cache path is set only while attached to an activity; getDir creates the private
        // directory if needed.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            //设置appCache的路径
            webseting.setAppCachePath(appCacheDir);
        }
        //开启Application Caches功能
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        //设置缓存模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Compatibility mode lets the secure page load some insecure sub-resources, such as
            // images.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 页面加载完成前先不加载网络图片
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // On KitKat and later images load automatically; below that they stay off until
        // onPageFinished turns them on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Download links are handed to another app instead of being fetched here.
        mWvContent.setDownloadListener(new XingPanFragment.MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);

        // Callbacks for this load arrive on the main thread after loadData returns, so the clients
        // installed by initListener below still receive them.
        mWvContent.loadUrl(mUrl);

        initListener();
        // The reload button loads the same starting URL again.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String navTitle) {
        // The check reads the field webTitle, not navTitle. The host title changes only when the
        // host is a FragmentContainerActivity and the title is not the default placeholder.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && (getActivity() instanceof FragmentContainerActivity)) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(navTitle);
        }
    }

    /**
     * @desc 监听
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);//启用支持javascript
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) { //网页开始加载的时候
                // Runs for every page start, including redirects and links loaded in place, so
                // each one shows the loading state again.
                mStateView.showLoading();
                // Each page start runs a 30 s timer ticking every 500 ms, about 60 ticks, replacing
                // any earlier one. Each tick hides the elements again in case they appear while the
                // page is still loading.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair defines hideFooter1 and then calls it, so redefining the same
                        // name runs each hide in turn. If an element is absent, that script throws
                        // and only that step has no effect.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    @Override
                    public void onFinish() {
                    }
                }.
                start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverrideUrl = false;
                if (isPageOk && !url.equals(mUrl)) {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector makes the intent resolve only by
                            // action, category and data; if no app handles it, the exception is
                            // swallowed and nothing opens.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }else{
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            XingPanDetailFragment.launch(getActivity(), url);
                        }
                    }
                    isOverrideUrl = true;
                }
                return isOverrideUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on for devices below KitKat, where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();

                // A null title, or one matching a known error-page title including the SSL
                // handshake failure, shows the empty state instead of the content.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    if (title.contains("走势图带连线")) {
                        // The title is cut just before the marker text, so "X走势图带连线Y" becomes
                        // "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no passed title, the page's own title is shown in the in-layout bar,
                    // which is made visible here.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // This pass also hides the taluo_form element, which the repeating timer does
                    // not touch.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('taluo_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    isPageOk = true;
                    // A hook for subclasses, called after the hide scripts and before the content
                    // is shown; it is empty here.
                    loadFinish(view);

                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This overload is also called for failed sub-resources, so only a main-frame
                    // failure switches to the empty view.
                    super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Images blocked in loadData are let through once progress reaches 100.
                if (newProgress == 100 ){
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView webview) {
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from calling loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }
    /**
     * Web 点击下载回调类
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is opened by whichever app handles it; if none does,
            // ActivityNotFoundException is caught and the click does nothing.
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

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
