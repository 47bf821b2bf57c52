/*
 * Fragment that shows a URL from its arguments in a WebView under a title bar and keeps the bar
 * and the host activity's nav bar titled. loadData reads the arguments, configures the WebView,
 * loads the page and calls initListener, whose client hides page elements by script, picks the
 * title and shows a failure panel when the page title looks like an error. The reload button, the
 * back key and downloads route back through the same WebView. Subclasses hook in through
 * loadFinish after a good load.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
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

/**
 * Description:浏览器界面
 */
@SuppressLint("ValidFragment")
public class CPWebViewFragment extends BaseFragment {
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_title_bar)
    View viewTitleBar;
    @Bind(R.id.lay_load_fail)
    View viewLoadFail;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    WebView mWvContent;
    /**
     * Argument keys read by loadData; launch and the two-argument constructor fill them.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    public static final String IS_USE_TITLE_BAR = "isUseTitleBar";
    /**
     * Title passed in by the caller; onPageFinished compares page titles against it and falls back
     * to it.
     */
    private String webTitle;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * Opens CPWebViewMyFragment inside FragmentContainerActivity with the URL, title and dimension
     * id packed into its arguments.
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        FragmentContainerActivity.getInstance().launch(from, CPWebViewMyFragment.class, bundle);
    }


    /**
     * The no-argument constructor lets the framework recreate the fragment and restore its
     * arguments.
     */
    public CPWebViewFragment() {
    }

    /**
     * This form sets no title, so webTitle is null and onPageFinished shows the page's own title.
     */
    public CPWebViewFragment(String url, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putInt(DIMEN_ID, dimenId);
        setArguments(bundle);
    }

    /**
     * Only a FragmentContainerActivity host has a nav bar title to update; other hosts are
     * skipped.
     */
    private void setNavBarTitle(String title) {
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        mTvTitle.setText(webTitle);
        setNavBarTitle(webTitle);

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            float distance = 0;
            // The WebView is shifted up by the size of the DIMEN_ID resource: a 48px dimension
            // gives a top margin of -48. A missing or zero id makes getDimension throw, and the
            // catch keeps the original layout.
            distance = distance - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0));
            layoutParam.setMargins(0, (int) distance, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ex) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(true); // 支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(true);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        /** 配置缓存 */
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);// 8MB
        String appCachePath = getActivity().getApplicationContext().getDir
                ("cache", Activity.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCachePath);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE mode set above, so pages use the cache
        // normally.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (android.os.Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19 images load automatically only once the page has finished.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //注册下载监听器
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The URL is captured once so the reload button reloads the starting page, not the page
        // the user browsed to.
        final String url = getArguments().getString(URL);
        mWvContent.loadUrl(url);

        initListener();

        // Hiding the failure panel before reloading lets onPageFinished show it again if the retry
        // also fails.
        mTvReload.setOnClickListener((View v) -> {
            viewLoadFail.setVisibility(View.GONE);
            mWvContent.loadUrl(url);
        });
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // On older devices image loading was turned off in loadData; switching it back on
                // here after the first load lets the deferred images appear.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                mPbLoading.setVisibility(View.GONE);
                String title = view.getTitle();
                // A page succeeds only if its title is non-null, starts with none of three
                // error-page prefixes and is not contained in the URL. An empty title is contained
                // in every URL, so a page without a title counts as a failure.
                if (title != null && !title.startsWith("系统发生错误") &&
                        !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") &&
                        !url.contains(title)) {
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        // For the fixed chart label, the page's own title replaces it unless that
                        // title contains the list-page text; any other caller title always stays.
                        if ("彩票走势图".equals(webTitle) && !title.contains("彩票走势图大全_福利")) {
                            mTvTitle.setText(title);
                            setNavBarTitle(title);
                        } else {
                            mTvTitle.setText(webTitle);
                            setNavBarTitle(webTitle);
                        }
                    }
                    // Each function is defined and then called in a separate load. If an element
                    // is missing, that script throws and the other functions still run; hideFooter
                    // skips a missing footer or notice.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    // Subclass hook, reached only on the success branch after the scripts have
                    // been queued.
                    loadFinish(view);
                } else {
                    // The failure panel stays up until the reload button hides it.
                    viewLoadFail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                    error) {
                super.onReceivedError(view, request, error);
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mPbLoading.setProgress(newProgress);
            }
        });
        // The back key walks the WebView history first; with no history, false is returned so the
        // activity handles back.
        mWvContent.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            boolean ret = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                    && mWvContent.canGoBack()) {
                mWvContent.goBack();
                ret = true;
            }
            return ret;
        });
    }

    /**
     * Empty by default; subclasses override it to act once a page has loaded successfully.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // The download is handed to another app by URL. If no app can view it, the download
            // is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
