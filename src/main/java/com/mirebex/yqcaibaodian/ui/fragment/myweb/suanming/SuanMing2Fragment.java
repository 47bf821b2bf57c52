/*
 * Shows a web page inside a fragment with its own title bar, a reload control and a back button.
 * The page address, a title and a dimen resource id travel in the arguments Bundle, set by the
 * no-argument constructor or by launch. loadData reads them, configures the WebView, starts the
 * load and calls initListener to install the clients. The WebViewClient switches an inherited
 * state view between loading, content and empty. The isPageOk flag it sets on the first good page
 * decides whether later link clicks stay in this WebView or go to another screen or app.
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
public class SuanMing2Fragment extends BaseFragment {
    /**
     * Keys for the arguments Bundle, shared by the constructor, launch and loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Holds a dimension resource id whose size becomes a negative top margin on the WebView.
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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * Read from the arguments in loadData. Both the reload button and shouldOverrideUrlLoading
     * compare against this address.
     */
    private String mUrl;
    boolean isRedirect = false;
    /**
     * Starts false and becomes true once onPageFinished sees a non-error title. Until then every
     * navigation stays inside this WebView. Nothing shown resets it to false.
     */
    boolean isPageOk = false;

    /**
     * Fills in default arguments: the start address, a fixed marker title and the smaller y8
     * offset. The marker title later makes setNavBarTitle skip the container's nav bar.
     */
    public SuanMing2Fragment() {
        Bundle args = new Bundle();
        args.putString(URL, "http://m.fortune-portal.example/");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y8);
        setArguments(args);
    }

    /**
     * Builds arguments with the larger y46 offset. An empty title picks the container variant
     * without a title bar; any other title uses the default container.
     */
    public static void launch(Activity from, String webtitle) {
        Bundle args = new Bundle();
        args.putString(URL, "http://m.fortune-portal.example/");
        args.putString(WEB_TITLE, webtitle);
        args.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webtitle)) {
            FragmentContainerActivity
                    .getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, SuanMing2Fragment.class, args);
        } else {
            FragmentContainerActivity
                    .getInstance()
                    .launch(from, SuanMing2Fragment.class, args);
        }
    }

    /**
     * Provide BasePresenter
     */
    @Override
    protected BasePresenter createPresenter() {
        // No presenter: the base class receives null.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        // The binder looks up all eight bound ids in this layout, so it must contain each of them.
        return R.layout.activity_web_view;
    }

    private String webTitle;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // The avatar, detail icon and progress bar are hidden because loading feedback comes from
        // the state view.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // An empty title is written as-is, and the bar stays until onPageFinished puts the page
        // title there. A non-empty title hides this fragment's bar and goes to the container's nav
        // bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        //去掉webview的头部,兼容版本,靠后的Fragment可能存在顶部遮住header的问题
        try {
            // -1 is MATCH_PARENT for width and height. getDimension returns pixels, so a dimen of
            // 46.0 px gives a top margin of -46 and shifts the content 46 px up. With the default
            // id 0 the lookup throws, the empty catch swallows it, and the layout params stay
            // unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1, -1);
            //是负数，去掉相应的dimen即可
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }


        // JavaScript has to be on for the javascript: URLs injected in onPageFinished.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The LOAD_DEFAULT call further down sets the cache mode again; the last call is the one
        // that holds.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不加载缓存内容
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true); // 关键点
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);//支持DOM storage API
        mWvContent.getSettings().setSupportZoom(false);  // 不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); // 不显示缩放工具
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //自适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // ws is the same settings object the getSettings calls above change.
        WebSettings ws = mWvContent.getSettings();
        ws.setDomStorageEnabled(true);
        //设置缓存大小，
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = null;
        // The cache path is set only while the fragment has an activity; otherwise caching is
        // enabled with no path.
        if (getActivity() != null) {
            appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            ws.setAppCachePath(appCachePath);
        }
        //允许WebView使用File协议
        ws.setAllowFileAccess(true);
        //启用缓存
        ws.setAppCacheEnabled(true);
        //开启缓存功能
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        //5.0 以上开启混合模式加载
        if (Build.VERSION.SDK_INT > 19) {
            // Lets pages loaded over https pull in resources over plain http.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //优先加载可视图片和js
        mWvContent.getSettings().setBlockNetworkImage(true);
        //获取webView所获取焦点
        mWvContent.requestFocusFromTouch();

        //API 19 及以上自动加载图片
        if (Build.VERSION.SDK_INT >= 19) {
            // Below API 19 automatic image loading starts off, and onPageFinished turns it on.
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //下载监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is saved before loading so the reload button can reuse it.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the start address, not whatever page the WebView has moved to.
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    private void setNavBarTitle(String title) {
        // Checks the webTitle field, not the parameter. The marker title from the no-argument
        // constructor blocks any update. Otherwise the title is pushed only when the host is a
        // FragmentContainerActivity.
        if ("NewCPWebViewMyFragment".equals(webTitle)) {
        } else if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        //将JavaScript支持打开
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                            // Fires for every page start, including navigations
                                            // inside the WebView, and each one shows the loading
                                            // state.
                                            mStateView.showLoading();
                                        }

                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            // Returning false lets the WebView load the URL;
                                            // returning true stops it. Before the first good page
                                            // every URL loads here. After it, the start address
                                            // still loads here. A tel: link becomes a view intent,
                                            // and another http page opens in
                                            // SuanMing2DetailFragment.
                                            if (!isPageOk || url.equals(mUrl)) {//页面加载完成前或当前的url是要跳的url时，让WebView自己处理url
                                                return false;
                                            } else {//非http链接交给系统处理
                                                // A URL starting with https also starts with http,
                                                // so the first test covers both.
                                                if (!(url.startsWith("http") || url.startsWith("https"))) {
                                                    try {
                                                        // The BROWSABLE category with null component and
                                                        // selector leaves only browsable activities as
                                                        // targets. If none takes the link, the exception is
                                                        // swallowed and the click does nothing.
                                                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                                                        in.setComponent(null);
                                                        in.setSelector(null);
                                                        startActivity(in);
                                                    } catch (Exception e) {

                                                    }
                                                } else {//以上都不是时，跳转到h5新开一个界面
                                                    SuanMing2DetailFragment.launch(getActivity(), url);
                                                }
                                                return true;
                                            }
                                        }


                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            // Turns image loading on for the below-19 case once a
                                            // page has finished.
                                            if (!view.getSettings().getLoadsImagesAutomatically()) {
                                                view.getSettings().setLoadsImagesAutomatically(true);
                                            }
                                            String title = view.getTitle();
                                            // A null title, or one matching the listed error
                                            // phrases or the SSL handshake failure, counts as a
                                            // failed load. The empty state is shown and isPageOk
                                            // is left unchanged.
                                            if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                                                    || title.contains("525: SSL handshake failed")
                                                    ) {
                                                mStateView.showEmpty();
                                            } else {
                                                if (title.contains("走势图带连线")) {
                                                    // contains has already matched, so indexOf is
                                                    // non-negative and the title keeps only the text
                                                    // before 带连线.
                                                    title = title.substring(0, title.indexOf("带连线"));
                                                }
                                                // With no fixed title, this fragment's bar reappears
                                                // showing the page's own title. Otherwise the fixed
                                                // title goes to both the bar text and the nav bar.
                                                if (TextUtils.isEmpty(webTitle)) {
                                                    viewTitleBar.setVisibility(View.VISIBLE);
                                                    mTvTitle.setText(title);
                                                } else {
                                                    mTvTitle.setText(webTitle);
                                                    setNavBarTitle(webTitle);
                                                }
                                                //去头
                                                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('loc_logo_nav')[0].style.display='none';}");
                                                // Each pair defines hideFooter1 and then calls it,
                                                // so each new definition replaces the old one before
                                                // its call. The four pairs hide a logo nav element,
                                                // the focus element, the element with id top and the
                                                // first footer.
                                                view.loadUrl("javascript:hideFooter1();");
                                                //去顶部图片
                                                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('focus')[0].style.display='none';}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                //去剩下公共头
                                                view.loadUrl("javascript:function hideFooter1(){document.getElementById('top').style.display='none';}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                //去底部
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
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");
                                                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                view.loadUrl("javascript:hideFooter1();");

                                                // Set only after a page with a non-error title,
                                                // which switches on link interception in
                                                // shouldOverrideUrlLoading.
                                                isPageOk = true;
                                                // Hook that runs before the content is shown; empty
                                                // here so that subclasses can override it.
                                                loadFinish(view);
                                                mStateView.showContent();
                                            }

                                        }

                                        @Override
                                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                            super.onReceivedError(view, request, error);
                                            // Only main-frame errors show the empty state; failed
                                            // images or scripts leave the page visible.
                                            if (request.isForMainFrame()) {
                                                mStateView.showEmpty();
                                            }
                                        }

                                    }

        );
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {// 加载完成后再加载网络图片
                if (progress == 100) {
                    // Lifts the image block set in loadData; nothing shown sets it again for later
                    // pages.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView webView) {
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // Closes the hosting activity instead of going back in the WebView's history.
        getActivity().finish();
    }

    /***************************
     * 下载webview的数据
     ****************************************/

    /**
     * webview网络下载器
     *
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            // Nothing is downloaded here. The URL is passed on as a browsable view intent, and if
            // no activity handles it the download is ignored.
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
