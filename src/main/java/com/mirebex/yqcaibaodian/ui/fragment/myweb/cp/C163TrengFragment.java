/*
 * Shows a fixed trend web page in a WebView and sends taps on links and downloads out of it. The
 * arguments (URL, title and margin dimension) come either from the no-arg constructor's defaults
 * or from launch. loadData reads them, configures the WebView, loads the URL and installs the
 * clients through initListener. The WebViewClient sets isPageOk once a page finishes with an
 * acceptable title, and only after that are links diverted to the detail fragment or to external
 * apps. Network images stay blocked until the WebChromeClient reports 100% progress.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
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
public class C163TrengFragment extends BaseFragment {

    /**
     * Bundle keys shared by the constructor, launch and loadData.
     */
    public static final String URL = "url";

    public static final String DIMEN_ID = "dimenId";

    public static final String WEB_TITLE = "webTitle";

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
    // 地址
    private String mUrl;

    /**
     * Read from the arguments in loadData. onPageFinished and setNavBarTitle use it to choose
     * between the page's own title and this fixed one.
     */
    private String webTitle;

    boolean isRedirect = false;//是否重定向

    /**
     * Set true only in onPageFinished, after a page finishes with an acceptable title, and never
     * reset. Until then shouldOverrideUrlLoading lets every navigation load inside the WebView.
     */
    boolean isPageOk = false;//页面是否出错

    /**
     * Default arguments, so a fragment created without launch still has a URL, the placeholder
     * title that setNavBarTitle ignores, and the small y1 margin dimension.
     */
    public C163TrengFragment() {
        Bundle arg = new Bundle();
        arg.putString(URL, "http://mirebex.163.com/t/trend/");
        arg.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        arg.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(arg);
    }

    /**
     * Builds a bundle with the same URL, the caller's title and the larger y46 margin dimension.
     * It then opens this fragment inside FragmentContainerActivity.
     */
    public static void launch(Activity context , String title) {
        Bundle arg = new Bundle();
        arg.putString(URL, "http://mirebex.163.com/t/trend/");
        arg.putString(WEB_TITLE, title);
        arg.putInt(DIMEN_ID, R.dimen.y46);
        // An empty or null title picks the container variant without a title bar; any other title
        // uses the default container.
        if(TextUtils.isEmpty(title))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(context, C163TrengFragment.class, arg);
        else
            FragmentContainerActivity.getInstance().launch(context, C163TrengFragment.class, arg);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this fragment drives the WebView directly.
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
        // With an empty title, the in-page title text is set from it. Otherwise the in-page title
        // bar is hidden and the title goes to the host activity's nav bar instead.
        if (TextUtils.isEmpty(webTitle))
            mTvTitle.setText(webTitle);
        else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Shifts the WebView up by the DIMEN_ID dimension through a negative top margin. For
        // example, a dimension of 46px gives a top margin of -46. Any exception from the lookup is
        // swallowed, and the WebView keeps its existing layout params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception e){
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // 设置缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The cache directory needs a Context, so the path is set only while the fragment is
        // attached to an activity.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This call runs after the earlier LOAD_NO_CACHE call, so LOAD_DEFAULT is the mode in
        // effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 5.0以上允许加载混合内容
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //延迟
        mWvContent.getSettings().setBlockNetworkImage(true);
        // 设置触摸焦点
        mWvContent.requestFocusFromTouch();
        // On API levels below 19, automatic image loading starts off and onPageFinished turns it
        // on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // 设置下载监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // 设置地址
        mUrl = getArguments().getString(URL);
        // 使用当前WebView加载该网页
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always requests the starting mUrl, not whatever page the WebView is currently on.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Checks the webTitle field, not the parameter, so the constructor's placeholder title never
     * reaches the nav bar. It has an effect only when the host is a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // mStateView comes from BaseFragment; the loading state is replaced by content or
                // empty in onPageFinished.
                mStateView.showLoading();
                new CountDownTimer(30000, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //非http链接交给外部APP处理，例如：让网页可以调用拨打电话，或跳转到地图或其他url的APP  等等
                if (isPageOk && !url.equals(mUrl)) {
                    // A scheme such as "tel:123" fails both checks and goes to any app that can
                    // view it; failures to start an activity are ignored.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {

                        }
                    } else {
                        // http and https links open in the detail fragment instead of this
                        // WebView.
                        C163TrengDetailFragment.launch(getActivity(), url);
                    }
                    // Returning true stops the WebView from loading the URL itself.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Completes the API-below-19 path set in loadData, so images load only after the
                // page is done.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one matching a known error-page prefix or the SSL handshake
                // text, counts as a failed page.
                if (null != title
                        && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")
                        && !title.contains("525: SSL handshake failed")) {
                    // Cuts the title at "带连线": "X走势图带连线" becomes "X走势图".
                    if (title.contains("走势图带连线"))
                        title = title.substring(0, title.indexOf("带连线"));
                    // With no fixed title, the page title is shown in the in-page bar, which
                    // loadData may have hidden.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }
                    else {
                        mTvTitle.setText(C163TrengFragment.this.webTitle);
                        setNavBarTitle(C163TrengFragment.this.webTitle);
                    }
                    //去掉广告，调用js 删除对应的html元素
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('pageHead').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-carousel-wrap topHiPos2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-nav')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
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
                    // Enables link diversion in shouldOverrideUrlLoading and runs the subclass
                    // hook before showing the content.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    // Error pages leave isPageOk unchanged and show the empty state.
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once loading completes.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook for subclasses. It is called only after an acceptable page has finished and its
     * cleanup scripts have been queued.
     */
    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Bound to iv_back through the view binder; finishes the host activity rather than popping
        // the fragment.
        getActivity().finish();
    }

    /**
     * Hands every download URL to an external viewer. When no app can handle it, the
     * ActivityNotFoundException is swallowed and nothing happens.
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
            } catch (android.content.ActivityNotFoundException e) {
            }
        }
    }
}
