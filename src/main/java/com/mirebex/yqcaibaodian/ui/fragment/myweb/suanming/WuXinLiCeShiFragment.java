/*
 * Shows a fixed web page in a WebView inside a fragment, switching between loading, content and
 * empty states from the WebView callbacks. launch or the constructor put the start URL, an
 * optional title and a dimension id into the arguments. loadData reads these, offsets and
 * configures the WebView, starts the load and installs the clients from initListener. Until the
 * first page finishes with a usable title, every navigation loads in place; after that, web links
 * open a detail fragment and other schemes go to an outside app. When a page finishes, the title
 * comes from the argument or from the page, and injected scripts hide page headers, footers and
 * buttons.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

@SuppressLint("ValidFragment")
public class WuXinLiCeShiFragment extends BaseFragment {
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    /**
     * Start address read from the arguments. After isPageOk is set it is still the one URL that
     * loads in place, and the reload view always goes back to it.
     */
    private String mUrl;
    private String webTitle;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    boolean isRedirect = false;
    /**
     * Set once a page finishes with an acceptable title, and never reset. From then on,
     * shouldOverrideUrlLoading intercepts navigations.
     */
    boolean isPageOk = false;
    /**
     * Only one timer exists at a time: each page start cancels the previous timer, and onDestroy
     * cancels the last one.
     */
    private CountDownTimer mHideTimer;

    /**
     * An empty or null title picks the container without a title bar, so the in-page bar from the
     * layout is used instead. A non-empty title uses the default container, which receives the
     * title through setNavBarTitle.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/test/");
        bundle.putString(WEB_TITLE, webTitle);
        // This dimension is later turned into a negative top margin on the WebView in loadData.
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, WuXinLiCeShiFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, WuXinLiCeShiFragment.class, bundle);
        }
    }

    /**
     * Fills in default arguments, including the placeholder title that setNavBarTitle skips, so
     * the fragment can be created without launch.
     */
    public WuXinLiCeShiFragment(){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/test/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // An empty title leaves the in-page title bar visible, and onPageFinished later fills its
        // text from the page title. A non-empty title hides that bar and hands the title to the
        // host activity.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The dimension is negated and used as the top margin, shifting the WebView up by that
            // many pixels. For example, 46.6 px gives (int)(-46.6) = -46. If the id is 0 or not
            // found, getDimension throws, the exception is swallowed, and the WebView keeps its
            // old layout parameters.
            int margin = getArguments().getInt(DIMEN_ID, 0);
            int marginInt = (int) (0 - getResources().getDimension(margin));
            layoutParam.setMargins(0, marginInt, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);


        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 构建缓存模式
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);


        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 bytes (8 MB). Its path is only set when the
        // fragment is attached to an activity.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = null;
        if (getActivity() != null) {
            appCachePath = getActivity().getApplicationContext().getDir
                    ("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE mode set above, so pages load with the
        // default cache policy.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);


        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().  //设置是否允许加载https和http的混合内容
                    setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvContent.getSettings().  //是否阻塞加载网络图片  协议http or https
                setBlockNetworkImage(true);      //当加载完成后设置为false 显示图片
        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off and onPageFinished turns it back on. On
        // newer versions only the network-image block applies.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //启动软件下载监听器
        mWvContent.setDownloadListener(new WuXinLiCeShiFragment.MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        // 设置WebViewClient是为了阻止自动调用系统浏览器打开网页
        initListener();
        // 重新加载网页

        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the start address, not whatever page is currently shown.
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    private void setNavBarTitle(String title) {
        // The check uses the webTitle field, not the title parameter. The constructor's
        // placeholder title never reaches the host, and a host that is not a
        // FragmentContainerActivity is left alone.
        if (!"NewCPWebViewMyFragment".equals(webTitle) &&
                getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading state and restarts a 30 s timer that ticks
                // every 500 ms. Both timer callbacks are empty, so the timer just runs until it
                // finishes or is cancelled.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30000, 500) {

                    //每500ms运行一次
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                    }
                }.start();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning true stops the WebView from loading the link itself. Only the start
                // URL, or any URL before the first page finishes, loads in place.
                boolean flag = false;
                // 判断当前的url是否是我们期望显示的Url,如果是,则什么都不做,证明我们需要的url已经加载完毕
                if (isPageOk && !url.equals(mUrl)) {
                    // 判断url的地址的头部是否为http||https,从来过滤将要加载url,
                    // url有http||https为头部的,则用webview加载,否则我们就用Intent来进行加载
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // Web links other than one fixed address open WuXinLiCeShiDetailFragment.
                        // That fixed address is still consumed, because flag becomes true, but it
                        // opens nothing.
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            //uri 跳转传递数据
                            WuXinLiCeShiDetailFragment.launch(getActivity(), url);
                        }
                    } else {
                        // Other schemes become a browsable VIEW intent with its component and
                        // selector cleared, so only browsable activities can receive it. A missing
                        // handler or any other failure is swallowed, and the link still counts as
                        // consumed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (Exception e) {
                        }

                    }
                    flag = true;
                }
                return flag;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading on where loadData left it off (below API 19), now
                // that the page has finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The page title decides the outcome. A null title, or one matching any of the
                // error texts below, shows the empty state and leaves isPageOk unchanged.
                String tempUrl = view.getTitle();
                if (tempUrl != null &&
                        !tempUrl.startsWith("系统发生错误") &&
                        !tempUrl.startsWith("找不到网页") &&
                        !tempUrl.startsWith("网页无法打开") &&
                        !tempUrl.contains("525: SSL handshake failed")) {
                    // Cuts the title just before the marker; for example, "A走势图带连线B" becomes
                    // "A走势图".
                    if (tempUrl.contains("走势图带连线")) {
                        tempUrl = tempUrl.substring(0, tempUrl.indexOf("带连线"));
                    }
                    // With no title argument, the in-page bar shows the page title. Otherwise the
                    // argument is shown and also sent to the host's nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(tempUrl);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each pair of calls redefines hideFooter1 and then runs it, so each run hides
                    // the first element of a different tag or class.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('header')[0].style.display='none';}"); // 隐藏网页元素
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_plus')[0].style.display='none';}"); // 隐藏网页元素
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_home')[0].style.display='none';}"); // 隐藏网页元素
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_top')[0].style.display='none';}"); // 隐藏网页元素
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}"); // 隐藏网页元素
                    view.loadUrl("javascript:hideFooter1();");


                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Because this line is reached only on a good title, shouldOverrideUrlLoading
                    // starts intercepting links from here on.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback also fires for failed subresources; only a main-frame failure
                // switches the page to the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // At 100% progress, the network-image block set in loadData is lifted, so images load
        // after the rest of the page.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            //获取加载进度
            public void onProgressChanged(WebView view, int newProgress) {
                //如果加载进度为100
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook that subclasses can override. It is called after a successful page finish, once
     * the hide scripts are queued and before the content state is shown.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a timer started by the last page load from outliving the fragment.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Bound to the back image by the generated binder. It finishes the whole host activity,
        // not just this fragment.
        getActivity().finish();
    }

    /**
     * Downloads are not handled in the WebView: the file address goes to any browsable activity.
     * If none exists, the ActivityNotFoundException is dropped and nothing happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
