/*
 * Shows one fixed web page in a WebView, hides chosen page elements with injected JavaScript, and
 * sends links the user follows elsewhere. The constructor and launch both put a start URL, a title
 * and a dimension resource id into the arguments. loadData reads these, configures the WebView,
 * loads the URL and calls initListener to install the clients. Page events switch a state view
 * between loading, content and empty, and a timer started on each page start re-runs the hiding
 * scripts. isPageOk, set once a page finishes with a usable title, switches link handling from
 * loading in place to handing off. onDestroy cancels the timer.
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

@SuppressLint("ValidFragment")
public class ShiYunDaoFragment extends BaseFragment {
    /**
     * These are argument keys read back in loadData; DIMEN_ID holds a dimension resource id, not a
     * pixel value.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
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
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    private String mUrl;
    private String webTitle;
    /**
     * The timer is replaced on every page start and cancelled first, so this field drives at most
     * one hiding timer at a time.
     */
    private CountDownTimer mHideTimer;

    boolean isRedirect = false;
    /**
     * This flag is set only in onPageFinished and never reset here, so once one page has loaded,
     * every later link tap goes through the hand-off branch.
     */
    boolean isPageOk = false;

    /**
     * Presets the start URL, a marker title and a small dimension, so an instance created this way
     * already has arguments; the marker title makes setNavBarTitle leave the activity title alone.
     */
    public ShiYunDaoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://syd.meiguoshenpo.com/map.aspx?channel=smpd");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * An empty title picks the container without a title bar; otherwise the default container is
     * used, and loadData sends the title to the container's nav bar.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://syd.meiguoshenpo.com/map.aspx?channel=smpd");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ShiYunDaoFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ShiYunDaoFragment.class, bundle);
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {

        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);

        mPbLoading.setVisibility(View.GONE);

        // With no title, the fragment's own bar stays and onPageFinished fills it from the page
        // title; with a title, the own bar is hidden and the container's nav bar shows the title
        // instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This negative top margin shifts the WebView up by the DIMEN_ID dimension. A missing
            // or zero id makes getDimension throw, and the catch then leaves the layout params
            // unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The setCacheMode(LOAD_DEFAULT) call further down runs later, so LOAD_DEFAULT is the mode
        // in effect when loadUrl runs.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        //设置支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 设定缩放控件隐藏
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        // 适应屏幕大小显示
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);


        WebSettings webseting = mWvContent.getSettings();
//        启用本地存储

        webseting.setDomStorageEnabled(true);
//      设置应用缓存的容量
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
//       设置应用缓存存放地址
        if (getActivity() != null) {
            // getDir creates the private directory if it is absent; the check skips this when the
            // fragment is detached and getActivity returns null.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }


//        允许访问文件
        webseting.setAllowFileAccess(true);

        //        设置应用支持缓存api  默认值false
        webseting.setAppCacheEnabled(true);

//        设置加载缓存的方式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
//        允许 https 页面加载 http 资源
        if (Build.VERSION.SDK_INT > 19) {

            // Mixed content is only allowed above API 19, where setMixedContentMode is available.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }


        // 先阻止加载网络图片，进度到 100 后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        // 把焦点定位到网页上面
        mWvContent.requestFocusFromTouch();
        // 4.4 及以上
        if (Build.VERSION.SDK_INT >= 19) {

            // Together with the block on network images, this setting decides when images appear;
            // on older releases onPageFinished turns automatic image loading back on.
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
            // 4.4 以下
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);

        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        // Once the page has loaded, mUrl is the only URL shouldOverrideUrlLoading lets load in
        // place, and it is also what reload goes back to.
        mWvContent.loadUrl(mUrl);

        initListener();


        // Reload always goes back to the start URL, not to whatever page is showing.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });


    }

    private void setNavBarTitle(String navBarTitle) {
        // The title is skipped for the marker title set by the constructor, and when the host is
        // not a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(navBarTitle);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initListener() {
        // JavaScript is enabled again here because every hiding script below runs as a javascript:
        // URL.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开始加载
                mStateView.showLoading();
                // 30 秒内每 500 毫秒重复隐藏页面元素
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // The timer fires about every 500 ms for 30 s, roughly 60 passes, re-hiding
                // elements the page may add after it starts. Each pair of calls redefines
                // hideFooter1 and then calls it. Each javascript: URL runs as its own script, so
                // when a missing element makes one throw, the next pair still runs.
                mHideTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long l) {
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

                }.start();
            }

            // Only the exact start URL, or any URL before the page has loaded, loads in this view.
            // Every other URL is consumed: other schemes go to the system, and http links open a
            // detail screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isNeedInterrept = false;
                //自己处理url 为 http://或https://开头的协议
                //其他协议由系统处理
                if (!isPageOk || url.equals(mUrl))
                    isNeedInterrept = false;
                else {
                    // The "http" prefix also matches "https". If no app takes the intent, the
                    // exception is swallowed, but the URL is still consumed.
                    if (!(url.startsWith("http") || url.startsWith("https"))) {
                        try {
                            // The BROWSABLE category plus the cleared component and selector limit
                            // the intent to activities that accept browsable links.
                            Intent in = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    } else {
                        // This one fixed address is consumed without opening anything.
                        if (!url.equals("https://m.meiguoshenpo.com/"))
                        ShiYunDaoDetailFragment.launch(getActivity(), url);
                    }
                    isNeedInterrept = true;
                }
                return isNeedInterrept;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // This only takes effect below API 19, where loadData switched automatic image
                // loading off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
//页面加载完成
                String title = view.getTitle();

                // A null title, or a title matching one of these error texts, is treated as a
                // failed load: the empty state shows, and isPageOk keeps its current value.
                if (title == null ||
                        title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") ||
                        title.contains("525: SSL handshake failed")) {
                    // 标题表明加载失败
                    mStateView.showEmpty();
                } else {
                    // For a title such as "A走势图带连线B", the substring keeps everything before "带连线",
                    // giving "A走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        //接收到title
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

                    // Unlike the single-element scripts, this one loops over every element with
                    // the class and hides each of them.
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByClassName('items_cnt_cs');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // The order here is: mark the page as usable, run the subclass hook, then show
                    // the content.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }


            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also reports errors for subresources, so only a main-frame failure
                // shows the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            // Network images stay blocked until progress reaches 100, then they load; the block
            // set in loadData is lifted only here.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);

                }
            }
        });

    }




    /**
     * This hook does nothing here; it runs after a successful page finish, with the hiding scripts
     * already sent and just before the content is shown.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks that would otherwise keep calling loadUrl on the WebView after
        // the fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Hands each WebView download URL to an external activity that accepts browsable links; if
     * none exists, the ActivityNotFoundException is caught and nothing happens.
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
