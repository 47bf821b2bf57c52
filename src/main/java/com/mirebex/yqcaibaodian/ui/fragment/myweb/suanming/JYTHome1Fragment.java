/*
 * Shows a web page inside a fragment. The URL and an optional title travel in the arguments
 * Bundle, which comes either from the url constructor or from launch, and launch opens the
 * fragment in a FragmentContainerActivity. loadData reads the arguments, offsets and configures
 * the WebView, and starts the load; initListener then installs the page client, the chrome client
 * and the download handling. The page client moves the shared state view through loading, content
 * or empty, picks the title and hides page elements with injected script. After the first good
 * page it sets isPageOk, and from then on link taps leave this page for another app or for
 * JYTHome1DetailFragment.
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
public class JYTHome1Fragment extends BaseFragment {


    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
    /**
     * Argument key for a dimension resource id that loadData turns into a negative top margin on
     * the WebView. Both the url constructor and launch store R.dimen.y1.
     */
    public static final String DIMEN_ID = "dimenId";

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
    /**
     * Start URL from the arguments. The reload button and the link check in
     * shouldOverrideUrlLoading both compare against it.
     */
    private String mUrl;
    /**
     * Title from the arguments. When it is empty, the page's own title is shown in mTvTitle once
     * the page has loaded.
     */
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Stays false until a page passes the title check in onPageFinished. While it is false, every
     * navigation stays inside this WebView.
     */
    boolean isPageOk = false;


    public JYTHome1Fragment() {
    }

    /**
     * Stores the fixed title "NewCPWebViewMyFragment", which setNavBarTitle treats as a signal to
     * leave the host's navigation bar unchanged.
     */
    @SuppressLint("ValidFragment")
    public JYTHome1Fragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        this.setArguments(bundle);
    }

    /**
     * An empty or null title picks the container variant with no title bar, so the only title
     * shown is the one inside the fragment. Any other title uses the default container.
     */
    public static void launch(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, title);
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        if (TextUtils.isEmpty(title)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(activity, JYTHome1Fragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance()
                    .launch(activity, JYTHome1Fragment.class, bundle);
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Avatar, detail icon and progress bar are not used here; loading is shown through
        // mStateView instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = this.getArguments().getString(WEB_TITLE);
        // With no title, the text view is given the empty value for now and onPageFinished fills
        // in the page title later. With a title, the fragment's own bar is hidden and the title
        // goes to the container's bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }


        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // For example, if the dimension resolves to 48 pixels, topMargin is -48 and the
            // WebView is drawn 48 pixels above its normal place. If DIMEN_ID is absent, getInt
            // returns 0, getDimension throws for that id, and the catch leaves the inflated layout
            // params in place.
            float topMargin = 0 - getResources().getDimension((getArguments().getInt(DIMEN_ID, 0)));
            layoutParam.setMargins(0, (int) topMargin, 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        //设置默认的编码格式
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This mode is replaced further down by LOAD_DEFAULT, which is the one in effect when the
        // page loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //将图片调整到适应webview的大小
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        //禁止缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //使页面适应屏幕的大小
        mWvContent.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多8MB
        // Without an attached activity, no app cache path is set.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context
                    .MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        //根据cache-control决定是否从网络上取数据
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许https和http混合内容
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //页面加载完成前先不加载网络图片
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();
        // From API 19 images load automatically. On older versions this starts as false and
        // onPageFinished turns it on, so images wait until the page has finished.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //下载链接交给外部应用打开
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = this.getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        // The page and chrome clients are installed only after loadUrl has been called.
        initListener();

        // Reload always requests the start URL, not whatever page the WebView currently shows.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }


    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //在线打开
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including a redirect, puts the state view back into loading.
                // onPageFinished or onReceivedError then moves it on.
                mStateView.showLoading();
                CountDownTimer timer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long milliseconds) {
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first good page, and always for the start URL itself, returning false
                // lets the WebView follow the link on its own, so redirects during the first load
                // stay here.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                //非http链接交给系统处理，其余链接在详情页打开

                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        JYTHome1Fragment.this.startActivity(in);
                    } catch (Exception e) {
                    }
                    return true;
                } else {
                    // An http or https link opens in JYTHome1DetailFragment, except one fixed site
                    // root, which is dropped. Both cases return true, so this WebView stays on its
                    // current page.
                    if (!url.equals("https://m.meiguoshenpo.com/")) {
                        JYTHome1DetailFragment.launch(getActivity(), url);
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the image loading that was switched off before API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();

                // A null title, or one that starts with or contains one of the listed error texts,
                // counts as a failed page and shows the empty state.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") &&
                        !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    // Example: "X走势图带连线" is cut at the first "带连线" and becomes "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // A title from the arguments takes precedence over the page title. Without
                    // one, the bar is made visible and shows the page title.
                    if (!TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(webTitle);

                        setNavBarTitle(webTitle);
                    } else {
                        viewTitleBar.setVisibility(View.VISIBLE); //初始化页面标题
                        mTvTitle.setText(title); //初始化页面标题
                    }
                    //隐藏H5页面的部分元素
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('g-hd')[0]" +
                            ".style.display='none';}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('g-ft')[0]" +
                            ".style.display='none';}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-nav m-nav-1')" +
                            "[0].style.display='none';}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-page')[0]" +
                            ".style.display='none';}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js


                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js


                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js


                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js


                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js


                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js


                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js

                    view.loadUrl("javascript:function hideFooter1(){6666666666}"); //js
                    view.loadUrl("javascript:hideFooter1();");    //调用js
                    // Set before loadFinish, so a subclass hook and later link taps both see the
                    // page as loaded.
                    isPageOk = true;
                    loadFinish(view);

                    //加载完成后显示内容
                    mStateView.showContent();
                } else {
                    // Reached when the title is null or matches an error text.
                    mStateView.showEmpty();
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors in sub-resources such as images or scripts are ignored; only a main-frame
                // failure shows the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        //加载完成后再加载网络图片
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the network image block set in loadData once progress reaches 100.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }


    //页面加载完成后的处理，子类可重写
    protected void loadFinish(WebView webView) {
    }


    //实现MyWebViewDownLoadListener接口
    private class MyWebViewDownLoadListener implements DownloadListener {
        /**
         * Nothing is downloaded here. The URL goes to an external app through a VIEW intent, and
         * if no app handles it the exception is ignored.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private void setNavBarTitle(String title) {

        // Does nothing for the fixed title set by the url constructor, or when the host is not a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }

    }
}
