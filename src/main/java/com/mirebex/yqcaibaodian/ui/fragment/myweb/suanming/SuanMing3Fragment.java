/*
 * Shows one fixed web address in a WebView and hands further navigation elsewhere once the page is
 * up. The constructor and launch both put the address, a title and a dimension resource id into
 * the arguments. loadData reads them, pulls the WebView up by that dimension, configures its
 * settings and loads the address, then initListener installs the clients. The WebViewClient moves
 * the shared mStateView between loading, content and empty, and sets isPageOk after the first
 * accepted page finishes; from then on, other links open in SuanMing3DetailFragment or an external
 * viewer.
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
 * The no-argument constructor fills the arguments itself, so a fragment recreated by the framework
 * still has a URL, title and dimension.
 */
@SuppressLint("ValidFragment")
public class SuanMing3Fragment extends BaseFragment {
    /**
     * 网址
     */
    public static final String URL = "url";
    /**
     * Argument key for the title. An empty value uses the layout's own title bar, while a
     * non-empty one hides it and goes to the host activity's navigation bar.
     */
    public static final String WEB_TITLE = "webTitle";
    /**
     * Argument key for a dimension resource id whose size becomes the WebView's negative top
     * margin.
     */
    public static final String DIMEN_ID = "dimenId";
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;


    protected
    @Bind(R.id.lay_title_bar)
    View viewTitleBar;
    protected
    @Bind(R.id.wv_content)
    WebView mWvContent;

    /**
     * Start address: shouldOverrideUrlLoading compares links against it, and the reload view loads
     * it again.
     */
    private String mUrl;
    private String webTitle;

    /**
     * The default title "NewCPWebViewMyFragment" is the one value setNavBarTitle refuses to pass
     * to the activity.
     */
    public SuanMing3Fragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.suanming.example/sm/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y8);
        setArguments(bundle);
    }

    /**
     * A null or empty title launches the NoTitleBar container variant, and any other title
     * launches the default instance. In both cases the offset is y46 rather than the constructor's
     * y8.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();

        bundle.putString(URL, "https://m.suanming.example/sm/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SuanMing3Fragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, SuanMing3Fragment.class, bundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this fragment works only with the WebView.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {

        // The loading state is shown through mStateView, so the layout's own progress bar stays
        // hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle=getArguments().getString(WEB_TITLE);
        // Empty title: the layout's bar keeps its text empty until onPageFinished fills it from
        // the page. Otherwise the layout's bar is hidden and the title goes to the activity.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // getDimension returns pixels, so a 46 px dimension gives a top margin of -46 and
            // shifts the WebView up by 46 px. If DIMEN_ID is missing, the default 0 is not a
            // resource, getDimension throws, and the catch leaves the layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        WebSettings settingswebview = mWvContent.getSettings();
        // 支持javascript
        settingswebview.setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settingswebview.setDefaultTextEncodingName("UTF-8");
        // setCacheMode is called again below with LOAD_DEFAULT, and that later value stays in
        // effect.
        settingswebview.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持多窗口，新窗口链接在当前页面打开
        settingswebview.setSupportMultipleWindows(false);
        settingswebview.setUseWideViewPort(true);
        // 插件功能
        settingswebview.setPluginState(WebSettings.PluginState.ON);
        settingswebview.setDomStorageEnabled(true);
        settingswebview.setSupportZoom(false);
        settingswebview.setBuiltInZoomControls(false);
        settingswebview.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);//这一句表示有了本地缓存
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//缓存最大 8MB
        if (null != getActivity()) {
            // Uses the app-private "cache" directory; this is skipped while the fragment is
            // detached from an activity.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);//设置可以访问文件
        webseting.setAppCacheEnabled(true);//设置是否有缓存，默认是没缓存
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets some http subresources load inside an https page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images are held back so text renders first; onProgressChanged lifts the block at
        // 100.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below KITKAT, automatic image loading starts off, and onPageFinished turns it back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // webview下载监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        //监听加载状态
        initListener();
        // Reloading the start address runs onPageStarted and the rest of the client cycle again.
        mTvReload.setOnClickListener(v -> {
            mWvContent.loadUrl(mUrl);
        });

    }

    /**
     * Passes the title on only when it is not the default marker title and the host is a
     * FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    boolean isRedirect = false;//是否要定向
    /**
     * Stays false until the first accepted onPageFinished; this class never resets it, so once set
     * it holds for later loads.
     */
    boolean isPageOk = false;

    @Override
    public void initListener() {
        //监听加载状态
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            //监听url加载情况
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each load enters the loading state, which onPageFinished or a main-frame error
                // later replaces.
                mStateView.showLoading();
            }

            //监听当前网址
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The start URL, and any URL before the first page finishes (such as a redirect),
                // loads inside this WebView. Every other URL is handled here, and returning true
                // stops the WebView from loading it.
                if (isPageOk && !url.equals(mUrl)) {
                    // Web links open in SuanMing3DetailFragment instead of replacing this page.
                    if (url.startsWith("http") || url.startsWith("https")) {

                        SuanMing3DetailFragment.launch(getActivity(), url);


                    } else {
                        // Other schemes go to an ACTION_VIEW intent. Clearing component and
                        // selector leaves it to resolve by action, category and data alone. If no
                        // app handles it, the exception is ignored and the page stays as it is.
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    // Returning true in both branches means this WebView never loads the link
                    // itself.
                    return true;
                } else {

                    return false;
                }
            }

            //监听页面加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on where loadData left it off (before KITKAT).
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one starting with one of the listed error phrases or containing
                // the SSL handshake failure text, counts as a failed page and shows the empty
                // state.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title
                        .contains("525: SSL handshake failed")) {
                    if (title.contains("走势图带连线")) {
                        // Cuts at the first "带连线", e.g. "ABC走势图带连线" becomes "ABC走势图". The
                        // enclosing check guarantees the index is not -1.
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty requested title shows the layout bar with the page's own title;
                    // otherwise the requested title is kept.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each definition of hideFooter1 is followed by a call. The first pair hides
                    // the element with id 'top', the second hides the first element with class
                    // QZfoot, and each later definition replaces the previous one.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('top').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('QZfoot')[0].style" + ".display='none';}");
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
                    // From now on, shouldOverrideUrlLoading takes over links that differ from the
                    // start address.
                    isPageOk = true;
                    // Hook for subclasses; it does nothing here.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only a main-frame failure switches to the empty state; failed images or scripts
                // leave the page shown.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once progress reaches 100.
                if (newProgress == 100) {
                    //加载完成后再加载网络图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * 下载
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads go to whatever app can view the URL; if none exists,
            // ActivityNotFoundException is ignored and nothing happens.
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
