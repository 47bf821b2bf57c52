/*
 * Shows a web page in a WebView inside a fragment, with the page address, a title and a margin
 * dimension passed as arguments. launch packs these into a Bundle and opens the fragment in a
 * container activity, and the one-argument constructor builds the same Bundle with a fixed marker
 * title. loadData, an override of the base fragment, configures the WebView, loads the address and
 * calls initListener to attach the page, progress and back-key handlers. When a page finishes, it
 * either shows the empty state for error titles or sets the title. It then injects scripts that
 * hide parts of the page and route the page's back icon to finish the activity, and shows the
 * content.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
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
 * The lint check is suppressed for the one-argument constructor, while the no-argument one stays
 * for the framework to recreate the fragment.
 */
@SuppressLint("ValidFragment")
public class ZuQiuZiLiaoKuDetail21Fragment extends BaseFragment {

    /**
     * These are the argument keys read in loadData: URL names the page to load, WEB_TITLE the
     * title, and DIMEN_ID a dimension resource used as a negative top margin.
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
     * Kept after loading so that a reload tap can load the same starting address again.
     */
    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    boolean isPageOk = false;
    public ZuQiuZiLiaoKuDetail21Fragment(){

    }

    /**
     * The marker title "NewCPWebViewMyFragment" is what setNavBarTitle checks for, so an instance
     * built this way never changes the host activity's navigation bar title.
     */
    public ZuQiuZiLiaoKuDetail21Fragment(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.x1);
        setArguments(args);
    }

    /**
     * Opens the fragment in a container activity without a title bar. Because the title "详情" is
     * not empty, loadData hides the layout's title bar and sends the title to the activity's nav
     * bar.
     */
    public static void launch(Activity from, String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "详情");
        args.putInt(DIMEN_ID, R.dimen.x1);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ZuQiuZiLiaoKuDetail21Fragment.class, args);
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter, so the fragment drives the WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // The avatar, the detail icon and the progress bar start hidden, and onPageStarted shows
        // the progress bar again for each load.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // "onBack" is the global name that the script injected in onPageFinished calls as
        // window.onBack.onBackClick().
        mWvContent.addJavascriptInterface(new ZuQiuZiLiaoKuDetail21Fragment.JavaScriptInterface(), "onBack");
        webTitle = getArguments().getString(WEB_TITLE);
        // An empty title shows the layout's own title bar, with empty text. Any other title hides
        // that bar and goes to the host's nav bar through setNavBarTitle.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Pulls the WebView up by the DIMEN_ID dimension; for example, a 48px dimension gives
            // a top margin of -48. A missing DIMEN_ID yields id 0, so getDimension throws and the
            // empty catch leaves the layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ex) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 缓存模式
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持多窗口，新窗口链接在当前页打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 可任意比例缩放
        mWvContent.getSettings().setUseWideViewPort(true);
        // 支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //开启 DOM storage API 功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        // 是否支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        // 优先使用单列
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 缩放至屏幕的大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // The app cache gets 8 * 1024 * 1024 = 8388608 bytes in a private app directory named
        // "cache". The path is skipped when the fragment has no activity.
        WebSettings wseting = mWvContent.getSettings();
        wseting.setDomStorageEnabled(true);
        wseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            wseting.setAppCachePath(appCachePath);
        }
        wseting.setAllowFileAccess(true);
        wseting.setAppCacheEnabled(true);
        wseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (android.os.Build.VERSION.SDK_INT > 19) { // 允许混合内容
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Images load by themselves on KitKat and later; below that onPageFinished turns it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // File links that the WebView would download are handed to MyWebViewDownLoadListener
        // instead.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Tapping reload loads mUrl again, which is the starting address and not whatever page the
        // user has navigated to.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * The title reaches the host only when the host is a FragmentContainerActivity and webTitle is
     * not the marker set by the one-argument constructor.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This fires for every page load, including links followed inside the WebView, so
                // the bar reappears on each navigation.
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                mPbLoading.setVisibility(View.GONE);
                String title = view.getTitle();
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // With no fixed title the page's own title is shown, and otherwise the fixed
                    // title wins.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Makes the page's first element with class 'icon icon-left' call the onBack
                    // bridge, which finishes the activity.
                    mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('icon icon-left')[0];div.onclick=function(){window.onBack.onBackClick()}");
                    // Each hide function stops at its first missing element (hideFooter checks
                    // footer and notice_box first). That is why the elements are split across
                    // separate functions, each defined and then called.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}" +
                            "var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}" +
                            "var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    // A subclass hook that runs after the scripts are sent and before the content
                    // is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called for failed subresources too, so only a failing main
                // frame request shows the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                mPbLoading.setProgress(newProgress);
            }
        });
        mWvContent.setOnKeyListener((view, keyCode, event) -> {
            // The key is consumed only for a back press while the WebView has history. Otherwise
            // false lets the activity handle back normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {
                mWvContent.goBack();
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Empty by default, and subclasses may override it to act on the finished page.
     */
    protected void loadFinish(WebView webView) {
    }

    public void overrideUrlLoading(WebView view, String url) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity rather than just this fragment.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long
                contentLength) {
            // Downloads go to whichever app handles ACTION_VIEW. Nothing happens if no app
            // does.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void onBackClick() {
            getActivity().finish();
        }
    }
}
