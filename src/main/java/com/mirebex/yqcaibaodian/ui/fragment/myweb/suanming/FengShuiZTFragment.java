/*
 * Shows one fixed mobile web page in a WebView, with a title bar, a reload control and loading,
 * empty and content states. The no-argument constructor or `launch` supplies the URL, title and
 * offset in the arguments. `loadData` reads them, shifts and configures the WebView, loads the
 * page and calls `initListener` to install the clients. While a page loads, a timer injects
 * JavaScript every half second to hide page elements; `onPageFinished` does so once more and sets
 * the title. After the first good load, link clicks are routed out to a detail fragment or to the
 * system. `mUrl`, `webTitle`, `isPageOk` and `mHideTimer` are shared between these callbacks.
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
 * 风水专题
 */
@SuppressLint("ValidFragment")
public class FengShuiZTFragment extends BaseFragment {

    /**
     * These are the Bundle keys shared by the constructor, `launch` and `loadData`. DIMEN_ID holds
     * a dimension resource id, not a pixel value.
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
     * The defaults mean `loadData` finds arguments even when no Bundle is passed in. The title
     * equals the value that `setNavBarTitle` ignores, so with these defaults the container's nav
     * bar title is left as it is.
     */
    public FengShuiZTFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/zhuanti/fengshui/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y55);
        setArguments(bundle);
    }

    /**
     * Both paths pass the same URL with a smaller offset than the constructor. An empty title
     * picks the container variant with no title bar; any other title uses the default container.
     */
    public static void launch(Activity activity, String webTitle) {

        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/zhuanti/fengshui/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);

        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(activity,
                            FengShuiZTFragment.class,
                            bundle);
        } else {
            FragmentContainerActivity.getInstance()
                    .launch(activity,
                            FengShuiZTFragment.class,
                            bundle);
        }

    }

    @Override
    protected BasePresenter createPresenter() {
        // This fragment works with no presenter.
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
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            // When a title is given, the in-page title bar is hidden and the title goes to the
            // container's nav bar instead.
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        /**
         * 按 dimenId 的尺寸向上偏移 WebView
         */
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the dimension negated, so a dimension of 55 px gives a margin of
            // -55 and pulls the WebView up by 55 px. A missing DIMEN_ID reads as 0, which throws
            // on lookup; the catch then leaves the layout as it was.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        /** 启动webView中的js代码 */
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格

        // 默认使用UTF-8
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The later `setCacheMode(LOAD_DEFAULT)` call replaces this value, since the last call
        // wins.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);

        //  设置为使用webview推荐的窗口。
        mWvContent.getSettings().setUseWideViewPort(true);

        //  设置插件状态
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWvContent.getSettings().setDomStorageEnabled(true);  // 开启DOM storage

        // 禁止缩放
        mWvContent.getSettings().setSupportZoom(false);

        mWvContent.getSettings().setBuiltInZoomControls(false);

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 缩放至屏幕大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);//App API 打开DOM storage 功能
        // The cap is 8 * 1024 * 1024 = 8388608 bytes.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);// 8MB
        // A detached fragment has no activity; in that case no cache path is set.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();

            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);// 支持访问文件
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The check `> 19` means API 20 and above.
        if (Build.VERSION.SDK_INT > 19) {// 允许 https 页面加载 http 资源
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 先阻止加载网络图片，页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);

        // 使html输入框可响应点击
        mWvContent.requestFocusFromTouch();

        //图片自动加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // File downloads are handed to whichever app can view the URL.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The stored URL is used again by reload and by the link routing in
        // `shouldOverrideUrlLoading`.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        mTvReload.setOnClickListener((View v) -> mWvContent.loadUrl(mUrl));
    }

    //調用activity方法，修改 title
    private void setNavBarTitle(String navTitle) {
        // The nav bar changes only when the host is a FragmentContainerActivity and the title is
        // not the constructor's default value.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(navTitle);
        }
    }

    private String mUrl ;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * This turns true at the first finished page whose title is not an error, and is never reset.
     * Until then, every navigation, redirects included, stays inside this WebView.
     */
    boolean isPageOk = false;
    /**
     * At most one timer runs at a time. Each page start replaces it, and `onDestroy` cancels it.
     */
    private CountDownTimer mHideTimer;

    @Override
    public void initListener() {
        /** 启动webView中的js代码 */
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // `mStateView` is switched to loading here, to empty on errors and to content in
                // `onPageFinished`.
                mStateView.showLoading();

                //定时器：加载期间反复隐藏页面元素
                if (mHideTimer != null) {
                    // The previous timer is cancelled first, so quick successive page starts do
                    // not leave several timers injecting scripts.
                    mHideTimer.cancel();
                }
                // 30000 ms at a 500 ms interval gives about 60 ticks. Each tick redefines
                // `hideFooter1` for one target and then calls it, four times over. An element that
                // is not there yet makes that call fail with nothing hidden, and a later tick
                // tries again once it exists.
                mHideTimer = new CountDownTimer(30000, 500) {
                    //倒计时过程
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //  INFO_LOAD_24_3  分享 id
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById" +
                                "('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        //算命网  分享 id
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                                "('" + "footer_box" + "')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                                "('" + "iconfont icon-home" + "')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementById" +
                                "('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }
                    //倒计时完毕
                    @Override
                    public void onFinish() {
                    }
                };
                mHideTimer.start();

            }

            // Only the start URL, or any URL before the page has loaded, loads inside this
            // WebView. Other http(s) links open FengShuiZTDetailFragment, and the one excluded
            // root URL is consumed with no effect.
            // Other schemes go to the system.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                //页面未加载完成或当前视图UR==需要加载的URL,则直接加载
                if (!isPageOk || url.equals(mUrl)){
                    return false;
                }
                //其它链接：网页链接打开详情页，其它协议交给系统处理
                else{
                    if (url.startsWith("http") || url.startsWith("https")){
                        if (!url.equals("https://m.meiguoshenpo.com/")){
                            FengShuiZTDetailFragment.launch(getActivity(), url);
                        }
                    }else{
                        //其它协议链接
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);

                        }catch (Exception e){
                            //没有可处理的应用时忽略
                        }
                    }
                    // Returning true keeps the WebView on the current page. For example, an
                    // article link clicked after the load opens the detail fragment, and this page
                    // stays behind it.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                String titleContent = view.getTitle();

                // On a missing or error-page title, the empty state is shown and the method
                // returns before `isPageOk` is set, so links keep loading inline.
                if (titleContent == null || titleContent.startsWith("系统发生错误") ||  //  (微信)
                        titleContent.startsWith("找不到网页") ||   //  (MIUI系统)
                        titleContent.startsWith("网页无法打开") ||
                        titleContent.contains("525: SSL handshake failed")) {

                    mStateView.showEmpty();

                    return;
                }
                else if (titleContent.contains("走势图带连线")){   // 去掉标题中的“带连线”
                    // The title is cut just before "带连线", so "X走势图带连线Y" becomes "X走势图".
                    titleContent = titleContent.substring(0, titleContent.indexOf("带连线"));

                }

                // With no fixed title, the bar is shown again with the page's own title; otherwise
                // the fixed title is shown and passed to the nav bar.
                if (TextUtils.isEmpty(webTitle)){
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(titleContent);
                }else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }


                //  INFO_LOAD_24_3  分享 id
                view.loadUrl("javascript:function hideFooter1(){document.getElementById" +
                        "('INFO_LOAD_24_3').style.display='none';}");
                // The same four hide scripts as in the timer run once more, since the timer may
                // already have run out or the last elements may appear at the end of the load.
                view.loadUrl("javascript:hideFooter1();");

                //算命网  分享 id
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                        "('" + "footer_box" + "')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                        "('" + "iconfont icon-home" + "')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){document.getElementById" +
                        "('NAV2_BOX').style.display='none';}");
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

                // Only from here on does `shouldOverrideUrlLoading` route clicked links out of
                // this WebView.
                isPageOk = true;
                loadFinish(view);

                mStateView.showContent();
            }

            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only a failure of the page itself shows the empty state; a failed image or
                // script leaves the page visible.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // This undoes the image block set in `loadData` once the page reaches full
                    // progress.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                    mWvContent.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
    }

    /**
     * This is an empty hook, called with the WebView after each successful `onPageFinished` and
     * before the content state is shown. Subclasses can override it.
     */
    protected void loadFinish(WebView view) {
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops ticks from calling `loadUrl` after the fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 监听webView下载的链接
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Only the URL is used; the user agent, headers, MIME type and length are ignored.
            // When no app can handle it, nothing happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The back button closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }
}
