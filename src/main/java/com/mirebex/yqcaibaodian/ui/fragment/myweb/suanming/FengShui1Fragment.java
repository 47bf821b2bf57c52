/*
 * Shows a fixed web page in a WebView, inside a container activity with or without its own title
 * bar. loadData reads the title, URL and dimension id from the arguments. It then shifts the
 * WebView up, configures it, loads the URL and installs the clients through initListener. The
 * WebViewClient hides page elements and swaps in the page's title once a non-error page finishes.
 * It also sends later link clicks either to another app or to a detail fragment. The isPageOk flag
 * is shared between these callbacks: links load in place until the first good page finishes, and
 * popup windows reuse a single extra WebView that is destroyed with the fragment.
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
import android.os.Message;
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
 * Description: 我的页面我的网页
 */
@SuppressLint("ValidFragment")
public class FengShui1Fragment extends BaseFragment {
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Resource id of a dimension, used as a negative top margin that pulls the WebView up under
     * the bar.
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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    private String mUrl;
    private String webTitle;

    /**
     * isPageOk turns true only after onPageFinished sees a non-error title, and no shown code
     * resets it.
     */
    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * This is the single WebView made for a page's window.open request; a newer popup destroys it
     * and replaces it.
     */
    private WebView mPopupWebView;

    /**
     * With an empty title the container opens in its NoTitleBar mode, so the page's own bar shows
     * the page title instead. A non-empty title uses the default container and its nav bar.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle args = new Bundle();
        args.putString(URL, "http://fortune-site.example/");
        args.putString(WEB_TITLE, webTitle);
        args.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, FengShui1Fragment.class, args);
        } else {
            FragmentContainerActivity.getInstance().launch(from, FengShui1Fragment.class, args);
        }
    }

    /**
     * These default arguments hold the marker title "NewCPWebViewMyFragment", which setNavBarTitle
     * checks so that it skips the container nav bar.
     */
    public FengShui1Fragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://fortune-site.example/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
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

        webTitle = this.getArguments().getString(WEB_TITLE);
        // With an empty title the in-page bar stays up and gets its text in onPageFinished.
        // Otherwise the in-page bar is hidden and the container's nav bar shows the title.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        //设置webview位置
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // If the dimension id is missing it defaults to 0, and getDimension(0) throws. The
            // catch then leaves the layout params unchanged.
            int dimenId = this.getArguments().getInt(DIMEN_ID, 0);
            int dimen = (int) getResources().getDimension(dimenId);
            // For example, a dimension of 46px gives a top margin of -46, which moves the WebView
            // up by 46px.
            layoutParam.setMargins(0, (int) (0 - dimen), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条出现在内中，并浮于网站上面
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        // This LOAD_NO_CACHE setting is overwritten by LOAD_DEFAULT below, because the later call
        // wins.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(true);// 支持多窗口
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//可使用插件
        mWvContent.getSettings().setDomStorageEnabled(true);//用户拥有localStorage获取控制权限
        mWvContent.getSettings().setSupportZoom(false);//设置不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);//不使用内置的缩放控件
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自动适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings settings = mWvContent.getSettings();
        settings.setDomStorageEnabled(true);
        // The application cache is capped at 8 MiB (1024 * 1024 * 8 bytes). Its path is set only
        // when an activity is attached, because the directory comes from that activity's
        // application context.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            settings.setAppCachePath(appCachePath);
        }
        settings.setAllowFileAccess(false); // 不允许访问本地文件数据
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);



        //允许http
        if (Build.VERSION.SDK_INT > 19) {
            // The check `> 19` means this runs on API 20 and above only.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //加载图片优化
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        if (Build.VERSION.SDK_INT >= 19) {
            // api 19及以上默认支持
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Below API 19, automatic image loading starts off and onPageFinished switches it back
            // on.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //设置下载监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        //加载页面
        mUrl = this.getArguments().getString(URL);
        // Loading starts only after all the settings above are applied. The clients are installed
        // right after this call, in initListener.
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload button reloads the URL from the arguments, not whatever page the WebView is
        // showing now.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        //非我的页面跳转进来才显示标题栏 NavBar
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {

        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {

            // This shows the loading state on each page start. The 30-second timer has empty
            // callbacks.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();//加载时的转圈语句
                CountDownTimer timer = new CountDownTimer(30 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Before the first good page, every navigation loads in place, redirects included.
				// The start URL itself always loads in place.
				if (!isPageOk || url.equals(mUrl)) {  //本页地址或页面未加载完成
					return false;  //返回false，由webview自己加载
				}else if (!url.startsWith("http") && !url.startsWith("https")) {
					try {
						Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                        return true;
                    } catch (Exception e) {
                        // The link is consumed even when no app can open it, so the WebView never
                        // tries to load that scheme.
                        return true;
                    }
                } else {
                    // Once the first page has loaded, any other http(s) link opens in the detail
                    // fragment and this page stays put.
                    FengShui1DetailFragment.launch(getActivity(), url);
                    // 在详情页打开，不在本页操作
                    return true;
                }
            }

            public void onPageFinished(WebView view, String url) {
                // This restores image loading that was turned off for devices below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();   //获取当前页面标题
                // Titles that start with one of these error texts, or a null title, go to the
                // empty state. Such a page does not set isPageOk and does not call loadFinish.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {      //标题不是错误页时才显示内容
                    if (title.contains("走势图带连线")) {     //去走势图标题带连线
                        // For example, a title ending in "走势图带连线" is cut at the index of "带连线",
                        // which leaves the text before it.
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {        //判断是否有页面标题
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each pair of calls redefines hideFooter1 and then calls it. Every
                    // javascript: load must come after its definition, and it runs in the page
                    // that has just finished.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('headertop container')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('mfootnav')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('footer').style.display='none';}");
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
                    // The flag is set before loadFinish, so subclass hooks already see link
                    // routing switched on.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();  //对url不正常的显示空布局
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the empty state; a failed sub-resource such as an
                // image leaves the page visible.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);// 开启图片加载
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Only one popup lives at a time, so the older one is destroyed before the new one
                // takes its place.
                if (mPopupWebView != null) {
                    mPopupWebView.destroy();
                }
                final WebView newWebView = new WebView(FengShui1Fragment.this.getActivity());
                mPopupWebView = newWebView;
                // The new WebView must be handed back through the transport and the message sent.
                // Without that, the page that asked for the window gets no WebView.
                final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                //同时还需要设置newWebView的事件
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The popup never loads pages itself. Http(s) links go to the detail
                        // fragment, and all other links are dropped because true is returned.
                        if (url.startsWith("http") || url.startsWith("https")) {
                            FengShui1DetailFragment.launch(getActivity(), url);
                            // 在详情页打开，不在本页操作
                        }
                        return true;
                    }
                });
                return true;
            }
        });
    }

    /**
     * 页面加载完成后回调
     *
     * @param webView webView
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * webView 下载监听
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to another app as a browsable VIEW intent instead of being
            // fetched in the WebView. If no app can handle it, the download is silently ignored.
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
    @Override
    public void onDestroy() {
        // The popup WebView is built here and not bound by ButterKnife, so it has to be destroyed
        // here.
        if (mPopupWebView != null) {
            mPopupWebView.destroy();
            mPopupWebView = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // getActivity() is not checked, so this assumes the fragment is still attached when the
        // back icon is tapped.
        getActivity().finish();
    }
}
