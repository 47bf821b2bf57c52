/*
 * Shows an award page in a WebView, hides parts of it with injected JavaScript, and sends further
 * links elsewhere once the first page has finished. The constructor and launch fill the same
 * argument bundle: a URL, a title, and a dimension resource used as a negative top margin.
 * loadData reads those arguments, configures the WebView, loads the URL and then calls
 * initListener, whose clients drive mStateView between loading, content and empty. isPageOk is set
 * by the first successful onPageFinished and changes how shouldOverrideUrlLoading treats later
 * URLs. mHideTimer is shared by onPageFinished, which replaces it, and onDestroy, which cancels
 * it.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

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

/**
 *网易彩票界面
 *
 */
@SuppressLint("ValidFragment")
public class C163LotteryFragment extends BaseFragment {

    /**
     * These are argument keys. The constructor and launch write them, and loadData reads them back
     * from getArguments.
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

    private String webTitle;
    private String mUrl;
    boolean isRedirect = false;
    /**
     * Stays false until a page finishes with a usable title, and is never reset. Until then every
     * URL loads in place.
     */
    boolean isPageOk = false;
    /**
     * Holds the repeating JavaScript timer from the latest onPageFinished, so it can be cancelled
     * before it is replaced or when the fragment is destroyed.
     */
    private CountDownTimer mHideTimer;

    /**
     * These are the default arguments for a fragment built without launch. The title is the value
     * that setNavBarTitle skips, and the top offset uses the y1 dimension.
     */
    public C163LotteryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://mirebex.163.com/t/award/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);//此处为0时，webview从顶开始清空
        setArguments(bundle);
    }

    /**
     * An empty or null webTitle picks the container variant without a title bar; any other title
     * uses the default container. Both cases pass the y46 dimension, so the WebView is pulled up
     * by that height.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://mirebex.163.com/t/award/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);//此处为0时，webview从顶开始清空
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, C163LotteryFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, C163LotteryFragment.class, bundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used, so the base fragment receives null.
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
        // With an empty title, the text view gets that empty value and the in-page bar stays
        // visible. With a title, the in-page bar is hidden and the host activity's nav bar shows
        // the title instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The margin is the negated dimension. For example, a dimension of 46 px gives
            // marginTop -46, which shifts the WebView up by 46 px. If the id is 0, getDimension
            // throws and the empty catch leaves the existing layout params in place.
            int marginTop = (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)));
            layoutParam.setMargins(0, marginTop, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);// 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);// 启用Dom Storage API
        mWvContent.getSettings().setSupportZoom(false);// 不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);// 启用Dom Storage API
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);// 设置缓冲大小，8MB
        // The app cache path is set only while the fragment is attached, because getActivity is
        // null otherwise.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);// 设置缓存路径
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);// 启用Application Cache API
        // This runs after the earlier LOAD_NO_CACHE call, so LOAD_DEFAULT is the cache mode in
        // effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);// 有网络
        // The condition is true on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {// 在 5.0 中，默认情况下 WebView 不允许从安全来源加载混合内容
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until the WebChromeClient reports progress 100.
        mWvContent.getSettings().setBlockNetworkImage(true);// 先阻止加载网络图片，页面加载完成后再放开
        mWvContent.requestFocusFromTouch();// 确保能适当地响应触摸事件
        // On KitKat and later images load automatically. Below KitKat they stay off until
        // onPageFinished turns them on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);// 开启Android 4.4
            // loadsImagesAutomatically这个属性，
            // 这个属性主要用于控制WebView中图片的加载，例如设为true的话，则WebView中的所有图片会按正常情况加载，当然如果设为false， 则WebView中内容的所有图片就会都不显示。
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        /**
         * 下载监听 */
        mWvContent.setDownloadListener(new C163LotteryFragment.MyWebViewDownLoadListener());
        // mUrl is kept so that the reload button and shouldOverrideUrlLoading can compare against
        // or reload the original page.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload always goes back to the original argument URL, not to whatever page is
                // currently shown.
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * The check is made against the webTitle field, not the parameter. Nothing happens when
     * webTitle equals the constructor's default or when the host is not a
     * FragmentContainerActivity.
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
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Every page start shows the loading state. onPageFinished later switches
                // mStateView to content or empty.
                mStateView.showLoading();
                CountDownTimer timer = new CountDownTimer(30000, 500) {
                    public void onTick(long l) {//每隔500ms执行一次
                    }
                    @Override
                    public void onFinish() {//30s结束后要执行的方法
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                boolean b = false;
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        C163LotteryDetailFragment.launch(getActivity(),url);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector means only the action, category
                            // and URI choose the receiving app.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    // The link counts as handled even when startActivity threw, so a failed
                    // external link leaves the current page unchanged.
                    b = true;
                }
                return b;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // This turns image loading back on for devices below KitKat, where loadData
                // switched it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title != null) {
                    // Titles with these prefixes, or containing the SSL handshake text, are
                    // treated as a failed load and show the empty state.
                    if (title.startsWith("系统发生错误") || title.startsWith("找不到网页") ||
                            title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                        mStateView.showEmpty();
                    } else {
                        if (title.contains("走势图带连线")) {
                            // The title is cut before the suffix. For example, "双色球走势图带连线" becomes
                            // "双色球走势图".
                            title = title.substring(0, title.indexOf("带连线"));
                        }
                        // An empty argument title shows the in-page bar with the page's own title.
                        // Otherwise the argument title is kept in both places.
                        if (TextUtils.isEmpty(webTitle)) {
                            viewTitleBar.setVisibility(View.VISIBLE);
                            mTvTitle.setText(title);
                        } else {
                            mTvTitle.setText(webTitle);
                            setNavBarTitle(webTitle);
                        }
                        /**
                         * 30秒内每500毫秒执行一次 */
                        if (mHideTimer != null) {
                            // Cancelling first keeps only one hide timer running. Without it, each
                            // finished page would add another timer calling loadUrl in parallel.
                            mHideTimer.cancel();
                        }
                        // The timer runs for 30000 ms and ticks every 500 ms, which gives about 60
                        // ticks. Each tick redefines hideFooter1 and calls it four times: once to
                        // click the first closeButton and three times to hide elements. Because
                        // every definition replaces the previous one, each call runs the body
                        // defined just before it.
                        mHideTimer = new CountDownTimer(30000, 500) {
                            public void onTick(long l) {//每隔500ms执行一次
                                view.loadUrl("javascript:function hideFooter1(){document" +
                                        ".getElementsByClassName('closeButton')[0].click();}");
                                view.loadUrl("javascript:hideFooter1();");
                                view.loadUrl("javascript:function hideFooter1(){document" +
                                        ".getElementById('header-sticky-wrapper').style.display='none';}");
                                view.loadUrl("javascript:hideFooter1();");
                                view.loadUrl("javascript:function hideFooter1(){document" +
                                        ".getElementsByClassName('topSwipeWrap relative_top topHiPos2')[0].style.display='none';}");
                                view.loadUrl("javascript:hideFooter1();");
                                view.loadUrl("javascript:function hideFooter1(){document" +
                                        ".getElementsByClassName('awardBottom ')[0].style.display='none';}");
                                view.loadUrl("javascript:hideFooter1();");
                            }
                            @Override
                            public void onFinish() {//30s结束后要执行的方法
                            }
                        }.start();

                        // These run the three hiding steps once directly, without the closeButton
                        // click. If an element is missing, only that script fails in the page, and
                        // the following loadUrl calls still run.
                        view.loadUrl("javascript:function hideFooter1(){document" +
                                ".getElementById('header-sticky-wrapper').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document" +
                                ".getElementsByClassName('topSwipeWrap relative_top topHiPos2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document" +
                                ".getElementsByClassName('awardBottom ')[0].style.display='none';}");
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
                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                        view.loadUrl("javascript:hideFooter1();");
                        // From here on, shouldOverrideUrlLoading sends other URLs away from this
                        // page.
                        isPageOk = true;
                        // loadFinish runs after a successful load and before the content is shown.
                        loadFinish(view);
                        mStateView.showContent();
                    }
                } else {
                    mStateView.showEmpty();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // No state change happens here. Error pages are recognised by their title in
                // onPageFinished instead.
                super.onReceivedError(view, request, error);
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent progress network images are unblocked, after being blocked in
                // loadData.
                if (newProgress == 100) {
                    // 网页加载完后，加载图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * This is an empty hook called from onPageFinished on success, with the WebView that finished.
     */
    protected void loadFinish(WebView webView) {
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from calling loadUrl after the fragment is destroyed.
        // Nulling the field means a later onPageFinished check finds nothing to cancel.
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

    private class MyWebViewDownLoadListener implements DownloadListener {
        /**
         * The download URL is handed to an outside app through a browsable VIEW intent. The other
         * parameters are not used, and a missing handler is ignored.
         */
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
