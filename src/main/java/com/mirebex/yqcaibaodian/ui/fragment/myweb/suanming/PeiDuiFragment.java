/*
 * Shows a fixed mobile web page in a WebView inside a container activity, hides parts of that page
 * with injected scripts and sends links from it elsewhere. launch or the no-argument constructor
 * puts the URL, a title and a dimension id in the arguments; loadData reads them, then sizes and
 * configures the WebView, installs the clients and loads the page. The WebViewClient moves the
 * base state view through loading, empty and content. Once a page finishes without an error title
 * it sets isPageOk, and after that link clicks open other screens instead of loading here. A
 * CountDownTimer started for each page keeps hiding page elements while it loads, and onDestroy
 * cancels it.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
public class PeiDuiFragment extends BaseFragment {

    /**
     * Argument keys read back in loadData: the title, the start URL, and a dimension resource
     * whose size becomes a negative top margin on the WebView.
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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * The start URL from the arguments; the reload button goes back to it, and link interception
     * always lets it through.
     */
    private String mUrl;

    private String webTitle;
    boolean isRedirect = false;
    /**
     * Stays false until onPageFinished sees a title that is not an error title; while false,
     * shouldOverrideUrlLoading lets every link load inside this WebView.
     */
    boolean isPageOk = false;
    /**
     * Timer that re-runs the hiding scripts for the current page; it is replaced on each page
     * start and cancelled in onDestroy.
     */
    private CountDownTimer mHideTimer;

    /**
     * An empty or null title picks the container variant without a title bar, and the fragment's
     * own bar later shows the page title. A non-empty title uses the default container, whose nav
     * bar gets that title.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/match/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, PeiDuiFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, PeiDuiFragment.class, bundle);
        }
    }
    /**
     * Seeds default arguments: the same URL, a marker title that setNavBarTitle refuses to push,
     * and the smaller y30 dimension. A fragment built without launch therefore still has a URL to
     * load.
     */
    public PeiDuiFragment(){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/match/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(bundle);
    }

    @Override protected BasePresenter createPresenter() {
        return null;
    }

    @Override protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // These views are hidden here and nothing in this class shows them again; loading feedback
        // comes from the base state view.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title, the fragment keeps its own bar and fills it from the page title in
        // onPageFinished. With a title, its own bar is hidden and the container's nav bar shows
        // the title.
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
            // The negative top margin pulls the WebView up by the dimension's size (y46 from
            // launch, y30 by default), so the top strip of the page sits above the visible area.
            // If the key is missing, getInt returns 0, getDimension throws, and the catch leaves
            // the WebView's layout unchanged.
            layoutParam.setMargins(0,
                    0 - (int) getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)), 0,
                    0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
            //empty
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Overridden by the LOAD_DEFAULT call further down; only the last setCacheMode call takes
        // effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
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
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);// 设置缓冲大小，我设定的是8M
        if (null != getActivity()) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Activity.MODE_PRIVATE)
                    .getPath();
            webseting.setAppCachePath(appCacheDir);// 设置缓存路径
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text renders
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off and onPageFinished turns it on. From 19
        // up it is on from the start, but network images are still held by the block above.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are not saved here; the listener hands the URL to another app.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();
        // Reload always returns to the start URL, not to whichever page is current.
        mTvReload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });

    }

    /**
     * Does nothing when the host is not a FragmentContainerActivity, or when webTitle is the
     * constructor's marker. The check reads the field webTitle, not the title argument.
     */
    private void setNavBarTitle(String title) {
        if (("NewCPWebViewMyFragment".equals(webTitle))) {
            return;
        }

        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Each page start shows loading and restarts the hide timer; cancelling the old
                // timer first keeps just one timer ticking against the view.
                mStateView.showLoading();
                // 加载期间反复隐藏网页的页脚和导航
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Fires every 500 ms for 30 s, about 60 ticks. Each javascript: URL redefines
                // hideFooter1 and the next one calls it, so the four pairs hide four different
                // elements in turn. Repeating them catches elements the page adds while it is
                // still loading.
                mHideTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        view.loadUrl(
                                "javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl(
                                "javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl(
                                "javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl(
                                "javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The start URL, and any URL before the page has loaded, is loaded by the WebView
                // itself. Every other URL returns true below, so this WebView never navigates to it.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                // Non-http schemes go to the system as an ACTION_VIEW intent; if that fails, the
                // exception is swallowed and the click does nothing.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    } catch (Exception e) {
                        //empty
                    }
                } else {
                    // http and https links open in PeiDuiDetailFragment, except the site root,
                    // which is dropped. Either way true is returned, so this WebView stays on its
                    // page.
                    if(!url.equals("https://m.meiguoshenpo.com/")){

                        PeiDuiDetailFragment.launch(getActivity(), url);
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on automatic image loading where loadData left it off below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one that matches a known error-page text, counts as a failed
                // load: the empty state is shown and isPageOk stays false.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // Cuts the title where the shorter marker starts, keeping what comes before it;
                // e.g. "ABC走势图带连线D" becomes "ABC走势图".
                if (title.contains("走势图带连线")) {
                    int index = title.indexOf("带连线");
                    title = title.substring(0, index);
                }
                // Mirrors loadData: with no fixed title the own bar is shown with the page's
                // title; otherwise the fixed title goes to both bars.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                // Runs the four hiding scripts once more after the page finishes. It also hides
                // the last li inside the first col_1 element.
                view.loadUrl(
                        "javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){var vs = document.getElementsByClassName('col_1')[0].getElementsByTagName('li');vs[vs.length-1].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl(
                        "javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");
                // From here on, shouldOverrideUrlLoading intercepts link clicks; it is set before
                // loadFinish, so overrides see the page as loaded.
                isPageOk = true;
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document show the empty state; failed images or
                // scripts on the page are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            // 加载完成后再加载网络图片
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress, network images are unblocked, releasing the block set in
                // loadData.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });

    }

    /**
     * Empty hook, called after each page that finishes without an error title; subclasses can
     * override it to work on the loaded WebView.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Stops the timer so it no longer calls loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes the host activity, which closes this page along with it.
     */
    @OnClick(R.id.iv_back) public void onViewClicked() {
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Any download URL is opened with an ACTION_VIEW intent; if no app handles it, nothing
            // happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
