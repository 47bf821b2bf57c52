/*
 * Shows a feng shui web page in a WebView inside a fragment and routes the user's navigation out
 * of it. launch builds the arguments (URL, title and top-margin dimension) and picks the container
 * style. loadData reads those arguments, sets up the title bar, margin and WebView settings,
 * starts the load and calls initListener to install the clients. isPageOk turns true after the
 * first clean page finish. From then on, link taps and popup windows open FengShui2DetailFragment
 * or an external app instead of navigating in place, while mStateView switches between loading,
 * empty and content.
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
 * 风水网页
 *
 */
@SuppressLint("ValidFragment")
public class FengShui2Fragment extends BaseFragment  {

    /**
     * Argument keys read back in loadData; DIMEN_ID holds a dimension resource id, not a pixel
     * value.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID="dimenId";

    boolean isRedirect = false;
    /**
     * Set true only by a clean onPageFinished; until then shouldOverrideUrlLoading lets the
     * WebView follow every URL itself, so redirects during the first load stay in place.
     */
    boolean isPageOk = false;

    /**
     * Arguments for a fragment made without launch; its title is the placeholder that
     * setNavBarTitle skips, so the host nav bar is left alone.
     */
    public FengShui2Fragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://m.xtuan.com/xzx/jjfs/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * An empty or null title opens the container without its title bar; any other title uses the
     * default container, whose nav bar setNavBarTitle later fills.
     */
    public static void launch(Activity fromAct, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://fengshui.example/");
        bundle.putString(WEB_TITLE, title);
        bundle.putInt(DIMEN_ID, R.dimen.y46);

        if(TextUtils.isEmpty(title)) { //隐藏标题
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(fromAct, FengShui2Fragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(fromAct, FengShui2Fragment.class, bundle);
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

    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.iv_back)
    ImageView mIvBack;

    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    private String mUrl;
    private String webTitle;
    /**
     * WebView created for the page's new-window requests; only the latest one is kept, and it is
     * destroyed when replaced or in onDestroy.
     */
    private WebView mPopupWebView;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(FengShui2Fragment.WEB_TITLE);
        // With no title, the in-page bar stays and onPageFinished fills it from the page's own
        // title; with a title, the in-page bar is hidden and the title goes to the host nav bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // A negative top margin pulls the WebView up by that height, e.g. a dimension of 46 px
            // gives a margin of -46. A missing DIMEN_ID reads as 0, getDimension then throws, and
            // the catch leaves the layout params unchanged.
            float dimenMargin = 0.f - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0));
            layoutParam.setMargins(0, (int) dimenMargin, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true); // 支持JS交互
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // WebSetting
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT set further down replaces this mode, so LOAD_DEFAULT is the one in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Needed for onCreateWindow in initListener to be called when the page opens a new window.
        mWvContent.getSettings().setSupportMultipleWindows(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        // 设置 WebView的一些属性
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        //缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);//设置适应Html5的一些方法
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);//设置缓存大小 , 8M
        if (getActivity() != null) { // 页面已分离时 getActivity() 可能为空
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);//设置可以访问文件
        webseting.setAppCacheEnabled(true);//是否使用缓存
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式

        // 允许 https 页面加载 http 资源
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100 and unblocks them.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // 19及以上自动加载图片
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Below 19, images start off and onPageFinished turns them on.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always reloads the argument URL, not the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }
    /**
     * Checks the webTitle field, not the parameter, to skip the constructor's placeholder; acts
     * only when the host is a FragmentContainerActivity.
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
                // Every page start, including redirects, shows loading until onPageFinished or an
                // error replaces it.
                mStateView.showLoading();

                CountDownTimer countDownTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                    }
                };
                countDownTimer.start();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, which happens before the
                // first clean finish and for the start URL. After that, every other URL is handled
                // here, and returning true keeps the WebView on its current page.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                } else {
                    // A URL not starting with "http" (which covers https too), such as tel:123,
                    // goes to the system as a browsable ACTION_VIEW; if no app takes it, the
                    // exception is dropped and the tap does nothing.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            final Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    } else {

                        // Web links open in a separate detail screen, so this page stays as it is.
                        FengShui2DetailFragment.launch(getActivity(), url);
                    }
                    return true;
                }
            }

            // 页面加载完调用的方法
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on for devices below 19, where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A missing title or one matching these error pages counts as a failed load: the
                // empty state shows and the method returns before isPageOk is set, so link
                // interception stays off.
                if (title != null && !title.startsWith("系统发生错误")
                        && !(title.startsWith("找不到网页")) && !(title.startsWith("网页无法打开"))
                        && !(title.contains("525: SSL handshake failed"))) {
                    if (title.contains("走势图带连线")) {
                        // Cuts the title before 带连线, e.g. "XX走势图带连线" becomes "XX走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no launch title, the in-page bar shows the page's own title; otherwise
                    // the launch title is kept in both places.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                } else {

                    mStateView.showEmpty();
                    return;
                }
                // 隐藏页面中的导航和页脚元素
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('menu')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('navstyle3')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('pageCount')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('mfoot')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('fix-nav-wrap')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){"
                        + "6666666666" + "}");
                view.loadUrl("javascript:hideFooter1();");
                // From here on, shouldOverrideUrlLoading sends link taps out of this WebView.
                isPageOk = true;
                loadFinish(view);

                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document shows the empty state; failing images or scripts
                // leave the page up.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Unblocks the images held back by setBlockNetworkImage(true) in loadData.
                if (newProgress == 100) {// 加载完毕
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 新窗口中的链接交给详情页打开
                if (mPopupWebView != null) {
                    mPopupWebView.destroy();
                }
                WebView newWebView = new WebView(getActivity());
                mPopupWebView = newWebView;
                // The new WebView goes back to the opener through the transport; sending the
                // message completes the window creation.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every URL in the popup is refused, so it never shows a page itself; web
                        // URLs open the detail screen and others are dropped.
                        if (url.startsWith("http") || url.startsWith("https")) {

                            FengShui2DetailFragment.launch(getActivity(), url);
                        }
                        return true;
                    }
                });
                return true;
            }
        });

    }

    /**
     * Hook for subclasses, called from onPageFinished only after a clean load; empty here.
     */
    protected void loadFinish(WebView webView) {
    }

    @Override
    public void onDestroy() {
        // The popup WebView lives outside the layout, so it is destroyed here explicitly.
        if (mPopupWebView != null) {
            mPopupWebView.destroy();
            mPopupWebView = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Bound to the back button by the view binder; finishes the whole host activity, not just
        // this fragment.
        getActivity().finish();
    }


    /**
     * Downloads are handed to whatever app can view the URL; with none, ActivityNotFoundException
     * is swallowed and the download is ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves the choice of app to the system, by URL
            // alone.
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
