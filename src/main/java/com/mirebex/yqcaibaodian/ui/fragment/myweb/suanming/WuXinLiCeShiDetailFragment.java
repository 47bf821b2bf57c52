/*
 * Shows a web page in a WebView, driven by an arguments bundle that holds the URL, a title and a
 * dimension id. loadData reads those arguments, sets up the title bar, pulls the WebView upward
 * with a negative top margin, configures the WebView settings, loads the URL and then installs the
 * clients through initListener. The WebViewClient drives mStateView: it shows loading when a page
 * starts, empty for error-like titles or main-frame errors, and content once it has queued scripts
 * that hide parts of the page. Network images stay blocked until progress reaches 100. mHideTimer
 * is shared by onPageStarted and onDestroy.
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
public class WuXinLiCeShiDetailFragment extends BaseFragment {
    /**
     * Bundle keys for the page URL, the title text and the dimension resource used as the negative
     * top margin.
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
    private String mUrl;
    private String webTitle;

    boolean isRedirect = false;
    boolean isPageOk = false;
    private CountDownTimer mHideTimer;
    {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens this fragment in a FragmentContainerActivity in no-title-bar mode. The empty title
     * sends loadData down the branch that keeps the in-page title bar, so onPageFinished later
     * fills it with the page's own title.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y33);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from,
                WuXinLiCeShiDetailFragment.class, bundle);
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
        // An empty title is written straight into the in-page title view, which keeps that bar. A
        // non-empty title hides the bar and goes to the host's navigation bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                    .MATCH_PARENT);
            // The margin is the negative of the dimension, which shifts the WebView up by that
            // height; a 46 px dimension gives a top margin of -46. If DIMEN_ID is absent, getInt
            // returns 0, getDimension throws for id 0, and the catch leaves the layout unchanged.
            layoutParam.setMargins(0, (int) (0f - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)))
                    , 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);//设置WebView属性，能够执行Javascript脚本
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //设置是否开启多窗口支持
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
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);

        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context
                    .MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE set above, so LOAD_DEFAULT is the mode in
        // effect when the page loads.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The check passes from API 20 upward.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 图片在页面加载完成后再放开（见 onProgressChanged）
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // From KitKat on, images load automatically. On older versions they start off, and
        // onPageFinished turns them on after the first page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl keeps the starting URL, so the reload tap below reloads that address and not the
        // page the user has navigated to.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Compares the webTitle field, not the title argument, against the default marker. Nothing
     * happens when the host is not a FragmentContainerActivity.
     */
    private void setNavBarTitle(final String title) {
        if ("NewCPWebViewMyFragment".equals(webTitle))
            return;
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, redirects included, switches the state view to loading until
                // onPageFinished or an error changes it again.
                mStateView.showLoading();
                // Cancelling first keeps only one timer running. The new timer lasts 10 seconds
                // and ticks every 500 ms, with empty callbacks. Keeping it in the field lets
                // onDestroy cancel it.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                    }
                };
                mHideTimer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading this exact URL. Every other URL
                // gets the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/"))
                    return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on image loading for the older versions that started with it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Cuts the title at its first hyphen, so "Result - Site" becomes "Result " with
                // the trailing space kept.
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, or a title that starts with one of the listed error texts,
                // switches to the empty state and skips the scripts.
                if (title == null || (title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title
                        .startsWith("网页无法打开") || title.contains("525: SSL handshake failed"))) {
                    mStateView.showEmpty();
                } else {
                    // Keeps the title only up to the start of the matched suffix, which drops that
                    // suffix and whatever follows it.
                    if (title != null && title.contains("走势图带连线"))
                        title = title.substring(0, title.indexOf("带连线"));
                    // With no title argument, the in-page bar is shown again with the page's
                    // title. Otherwise the argument title is used again in both places.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each pair of calls redefines hideFooter1 and then calls it to hide the first
                    // element that matches a class or tag. If nothing matches, [0] is undefined
                    // and the script throws inside the page. Each javascript: URL runs as its own
                    // script, so the following pairs still run.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('annot')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('baiduimageplusm-title-img-only')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Unlike the other pairs, this one hides every iframe on the page, not just
                    // the first.
                    view.loadUrl("javascript:function hideFooter1(){var iframes = document" +
                            ".getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++)" +
                            "{iframes[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('interopt')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('comment')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('ice ice_7 list list1')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Index [1] hides the second element with these classes, not the first.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('list list1')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('list list2 drop_list')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('ic_plus')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('ic_home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('ic_top')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName" +
                            "('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName" +
                            "('list drop_list')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // 重复加载一个空操作的脚本
                    for (int i = 0; i < 17; i++){
                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    // loadFinish is called after all the scripts are queued and before the content
                    // is shown, so subclasses can add their own page handling here.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                    error) {
                super.onReceivedError(view, request, error);
                // A main-frame error switches to the empty state. A later onPageFinished with a
                // normal title switches back to content.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent this lifts the image block set in loadData, so images load after
                // the rest of the page.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * An empty hook that subclasses can override. It runs only for pages whose titles count as
     * normal.
     */
    protected void loadFinish(WebView view) {
    }

    @Override
    public void onDestroy() {
        // Cancels the last timer from onPageStarted so it does not outlive the fragment.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity rather than going back inside the WebView's history.
        getActivity().finish();
    }

    /**
     * Passes each download URL to another app through ACTION_VIEW. If no app can handle it, the
     * exception is caught and nothing visible happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String
                mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
