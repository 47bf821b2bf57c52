/*
 * Shows a web page in a WebView inside a fragment, with a title in either its own title bar or the
 * host container's navigation bar, and hides part of the page top by pulling the WebView up with a
 * negative margin. The address, title and offset dimension come from the arguments bundle, which
 * the constructor fills with defaults and launch builds for a given URL. loadData configures the
 * WebView, loads the URL and then calls initListener, whose clients drive the state view: loading
 * on page start, content or empty on finish, and empty on a main-frame error. After a page
 * finishes, a timer keeps injecting JavaScript that hides a page element, and onDestroy cancels
 * it.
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
public class SDCPKaiJiangDetailFragment extends BaseFragment {

    /**
     * Argument keys: URL is the address loaded by loadData and by reload, WEB_TITLE is a fixed
     * title (empty means use the page's own title), and DIMEN_ID is a dimension resource whose
     * size becomes the WebView's negative top margin.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView  mTvTitle;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * Kept so the reload view loads the argument URL again, not whatever page the WebView has
     * navigated to since.
     */
    private String mUrl;

    private String webTitle;//被派生的类不能覆盖
    boolean isRedirect = false;//是否重定向
    boolean isPageOk = false;
    /**
     * Only one hide timer runs at a time: onPageFinished cancels the previous one before starting
     * another, and onDestroy cancels the last.
     */
    private CountDownTimer mHideTimer;
    /**
     * Fills the arguments with a default URL, title and offset, so a fragment created without
     * launch still has all three keys that loadData reads.
     */
    public SDCPKaiJiangDetailFragment(){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }
    /**
     * Opens in a container with a title bar (开奖详情 and back) and a y30 offset, so less of the page
     * top is cut off than with the constructor defaults.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "开奖详情");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        FragmentContainerActivity.getInstance().launch(from,
                SDCPKaiJiangDetailFragment.class, bundle);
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
        // With a non-empty argument title, the fragment's own bar is hidden and the title goes to
        // the container's bar. With an empty one, onPageFinished later shows the bar with the
        // page's title.
        if(TextUtils.isEmpty(webTitle)){
            mTvTitle.setText(webTitle);
        }else{
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The margin is minus the dimension's pixel size, e.g. a dimension of 30 px gives a
            // top margin of -30, so the top 30 px of the page sit above the visible area. If
            // DIMEN_ID is missing, getInt returns 0, getDimension throws, and the catch leaves the
            // WebView's layout unchanged.
            layoutParam.setMargins(0, (int)((0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e){}
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //设置默认字体编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The later setCacheMode(-1), which is LOAD_DEFAULT, overrides this, so cache or network
        // may be used.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        /**
         * 不支持多窗口，新窗口链接在当前页面打开
         */
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //使用宽视口
        mWvContent.getSettings().setUseWideViewPort(true);
        //设置支持通过 Plugin API 加载插件 (Flash)，可选项：
        //ON :表示插件可用
        //ON_DEMAND : （默认）表示插件按需加载内容
        //OFF : 表示插件永远不加载内容
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //启用DOM存储API
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        //设置是否应该支持使用其屏幕缩放控件和手势缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //设置页面的布局渲染算法，枚举类型
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //页面按宽度缩小以适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        /*
              是否支持 Dom Storage
             Set whether storage APIs should use
             */
        webseting.setDomStorageEnabled(true);
         /*
             设置应用缓存API可用最大的空间  app Cache 最大为8M
              8 * 1024 * 1024; // 8MB
             Set the maximum size of the app cache. */
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        /*
              设置缓存路径
             Set the WebView's application caching API path */
        if(getActivity()!=null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        //设置是否允许访问文件数据
        webseting.setAllowFileAccess(true);
        //是否开启应用缓存API
        //Set whether the WebView application caches API should be enabled.
        webseting.setAppCacheEnabled(true);
        /*
              设置缓存加载的方式  LOAD_DEFAULT 即可用缓存，也可用网络
              Override the way the cache is used for the back/forward cache.
         */
        webseting.setCacheMode(-1);
        // Compatibility mode lets HTTPS pages load some HTTP subresources, such as images, instead
        // of blocking them all.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
         /*
              先阻止加载网络图片，页面加载完成后再放开
              Block the loading of all network image.
        */
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19, images stay off until onPageFinished switches automatic loading on.
        // Network images also stay blocked until progress reaches 100.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always goes back to the argument URL.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }
    /**
     * The container title is skipped when webTitle is still the constructor's default value or
     * when the host is not a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title){
        if(!"NewCPWebViewMyFragment".equals(webTitle) && (getActivity() instanceof FragmentContainerActivity)) {
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            //webview开始加载页面是回调
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // The state view shows loading for every page start, including redirects and
                // in-page navigations; onPageFinished or onReceivedError replaces it.
                mStateView.showLoading();
                CountDownTimer timer = new CountDownTimer(10000, 500) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                    }
                };
                timer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true for this one exact address stops the WebView from navigating
                // there. Any other address goes to the default handling, which lets the WebView
                // load it itself.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {//页面加载完成以后
                // Pairs with the pre-API-19 setting in loadData, so images load once the page is
                // done.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                //获取网页title
                String title = view.getTitle();
                // The title is cut at its first hyphen, e.g. "Results-Site" becomes "Results". A
                // leading hyphen leaves an empty title, which still counts as a valid page.
                if(title!=null && title.contains("-")){
                    title = title.substring(0, title.indexOf("-"));
                }
                //不要加载加载页面的标题,结合http错误页面
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开")
                        &&!title.contains("525: SSL handshake failed")) {
                    // For example, a title ending in "走势图带连线" is cut just before "带连线", keeping
                    // "走势图".
                    if (title != null && title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty argument title shows the fragment's bar with the page title.
                    // Otherwise the fixed title is written into both bars.
                    if(TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //10秒内每隔500毫秒隐藏一次轮播区域
                    if (mHideTimer != null) {
                        mHideTimer.cancel();
                    }
                    // Ticks come every 500 ms for 10 s, about 20 times. Each tick redefines
                    // hideFooter1 to hide the first element with that class and calls it, so
                    // elements the page inserts late are still hidden. If no element matches, the
                    // script fails inside the page without affecting the app.
                    mHideTimer = new CountDownTimer(10000, 500) {
                        public void onTick(long millisUntilFinished) {
                            view.loadUrl("javascript:function hideFooter1(){" +
                                    "document.getElementsByClassName('m-carousel-wrap topHiPos2')[0].style.display='none';}");
                            view.loadUrl("javascript:hideFooter1();");
                        }

                        public void onFinish() {
                        }
                    };
                    mHideTimer.start();
                    // Redefining hideFooter1 replaces any earlier definition, so the call right
                    // after runs this version, which hides the first footer element.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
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
                    // The content is shown right after the scripts are queued, not after they have
                    // run.
                    mStateView.showContent();
                } else {
                    //加载错误页面
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document switches to the empty state. Failed images,
                // scripts or frames leave the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // 监听加载进度
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Network images blocked in loadData are released only when progress reaches 100.
                if (newProgress == 100) {
                    /* void 	setBlockNetworkImage(boolean flag)
                    Tell the WebView to block network image. */
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }
    protected void loadFinish(final WebView view){
    }
    /**
     * Downloads are not saved by the WebView. The URL is handed to an app that views it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // If no installed app handles the URI, the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ticks from calling loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity rather than only removing this fragment.
        getActivity().finish();
    }
}
