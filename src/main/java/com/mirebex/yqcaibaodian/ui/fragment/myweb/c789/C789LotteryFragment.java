/*
 * Shows a URL in a WebView inside a generic container activity, titled either from the launch
 * arguments or from the loaded page. The static launch methods pack the URL, title and a dimension
 * resource ID into a Bundle and choose the container variant. loadData reads those arguments,
 * configures the WebView, loads the URL and installs the clients from initListener. The
 * WebViewClient drives the shared state view through loading, empty and content. It sets isPageOk
 * once a page finishes with a usable title, and that flag then changes how later links are
 * handled.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.c789;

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
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * 采宝典界面_彩票_彩789
 */
@SuppressLint("ValidFragment")
public class C789LotteryFragment extends BaseFragment {

    private String webTitle;
    private String mUrl;
    /**
     * Becomes true after the first page finishes with a usable title, and nothing here sets it
     * back to false. From then on shouldOverrideUrlLoading stops loading other URLs in place.
     */
    boolean isPageOk = false;

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * Bundle keys shared by the launch methods, the URL constructor and loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";


    /**
     * 常用跳转方法:无标题栏
     **/
    public static void launch(Activity from, String url){
        // A dimension ID of 0 names no resource, so the margin lookup in loadData throws, the
        // empty catch swallows it, and the WebView keeps its layout parameters.
        launch(from, url,0);
    }
    
    public static void launch(Activity from, String url, int dimenId){
        launch(from, url,null, dimenId);
    }
    
    public static void launch(Activity from, String url, String webTitle, int dimenId){
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, webTitle);
        args.putInt(DIMEN_ID, dimenId);
        // A null or empty title picks the container without a title bar. Any other title uses the
        // default container, whose bar can show it through setNavBarTitle.
        if(TextUtils.isEmpty(webTitle)){
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, C789LotteryFragment.class, args);
        }else{
            FragmentContainerActivity.getInstance().launch(from, C789LotteryFragment.class, args);
        }

    }

    /**
     * 默认构造方法
     */
    public C789LotteryFragment() {
    }

    /**
     * 自增的构造方法
     * @param url
     */
    public C789LotteryFragment(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        // setNavBarTitle recognises this sentinel title and leaves the container's title alone.
        // loadData still hides the fragment's own title bar, because the title is non-empty.
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y63);
        setArguments(args);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the page logic lives in this fragment and its WebView clients.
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
        // An empty title keeps the in-layout title bar, whose text onPageFinished later fills from
        // the page title. A non-empty title hides that bar and passes the title to the container
        // instead.
        if(TextUtils.isEmpty(webTitle)){
            mTvTitle.setText(webTitle);
        }else{
            viewTitleBar.setVisibility(View.GONE);
            //从而达到主界面点击功能按钮，显示本界面，标题显示对应的文字
            setNavBarTitle(webTitle);
        }
        try{
            //设置布局样式
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Negative margins push the WebView's top and bottom edges outside the visible area.
            // For example, a DIMEN_ID dimension of 63px gives a top margin of -63, so the first 63
            // pixels of the page sit above the view. The catch also covers a zero or invalid
            // DIMEN_ID.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, (int) (0 - getResources().getDimension(R.dimen.y30)));
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception e){
        }

        //开启JavaScript支持
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //设置滚动条风格，影响滚动条的出现位置以及是否需要留白
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //设置编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //WebSettings.LOAD_NO_CACHE   不使用缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //使用宽视口
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //开启DOM存储
        mWvContent.getSettings().setDomStorageEnabled(true);
        //隐藏缩放控件
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //设置自适应屏幕
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);

        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);


        webseting.setAppCacheEnabled(true);



        // This replaces the LOAD_NO_CACHE set above; the last call wins, so the default cache
        // policy applies.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);




        // Compatibility mode lets an HTTPS page load some HTTP resources instead of blocking all
        // of them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //先加载数据，后加载图片
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Below KitKat, images stay off until onPageFinished turns automatic loading back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //自动加载打开图片
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            //不自动加载图片
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        // The URL is kept in mUrl because the reload button reloads it and
        // shouldOverrideUrlLoading compares against it.
        mWvContent.loadUrl(mUrl);
        initListener();
        // Tapping the reload view reloads the start URL, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * 从而达到主界面点击功能按钮，显示本界面，标题显示对应的文字
     * @param title
     */
    private void setNavBarTitle(String title) {
        // Skips the sentinel title from the URL constructor, and any host that is not a
        // FragmentContainerActivity, since only that class offers setNavBarTitle.
        if(!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    /**
     * 自定义的DownLoadListener，用来重写onDownloadStart方法
     * 在onDownloadStart监听事件里添加跳转的代码，即实现了浏览器下载的功能
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is handed to whatever app handles ACTION_VIEW for it. If no such
            // app exists, a failure toast is shown instead of crashing.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    @Override
    public void initListener() {
        // JavaScript was already enabled in loadData, so this repeat call changes nothing.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation, including redirects and reloads, puts the state view back into
                // loading until onPageFinished, an error or a progress of 100 updates it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the start page has loaded (redirects included), URLs load in place. After
                // that only the starting URL is loaded inside this WebView. Every other URL returns
                // true and is consumed here; only non-http schemes are handed to another app.
                if (isPageOk && !url.equals(mUrl)) {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            //非http链接交给外部应用打开
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // BROWSABLE limits the match to activities that accept links, and
                            // clearing the component lets the system resolve the target from the
                            // URI alone.
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    // HTTP links followed after the first page are consumed without loading, so
                    // the WebView stays on its start page.
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the image loading that loadData left off on versions below KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Any of these counts as a failed page and shows the empty state: a null title, a
                // known error-page title prefix, an SSL handshake failure, or a title contained in
                // the URL (WebView reports the URL as the title when a page has none). When the
                // title is null, short-circuiting keeps the later checks from running.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title) ||
                        title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else if (title.contains("走势图带连线")) {
                    // Cuts the title at the marker, e.g. "X走势图带连线Y" becomes "X走势图".
                    title = title.substring(0, title.indexOf("带连线"));
                    if (TextUtils.isEmpty(webTitle)){
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Marks the start page as loaded, which switches shouldOverrideUrlLoading to
                    // blocking other URLs.
                    isPageOk = true;
                    // loadFinish is an empty hook here, called only after a page with a usable
                    // title is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the empty state; a failed image or script leaves
                // the state view alone.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //100代表进度100%
                if (newProgress == 100) {
                    // At 100 the network images blocked in loadData are released, so the page text
                    // appears before its images.
                    mStateView.showContent();
                    //最后加载图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity rather than just removing this fragment.
        getActivity().finish();
    }
}
