/*
 * Shows a web page in a WebView inside a container activity, with a header title taken either from
 * the arguments or from the loaded page. launch packs a url, a title and a dimension id into a
 * bundle and picks a container with or without a nav bar. loadData reads that bundle, shifts the
 * WebView up by the dimension, configures its settings, loads the url and installs the clients
 * through initListener. The WebViewClient moves the inherited state view between loading, content
 * and empty. It sets isPageOk after the first good page, so later link taps open elsewhere instead
 * of in this WebView.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class SCLunTanFragment extends BaseFragment {

    /**
     * Bundle keys shared by launch, the constructor and loadData.
     */
    public final static String URL = "url";
    public final static String WEB_TITLE = "webTitle";
    public final static String DIMEN_ID = "dimenId";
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
     * Becomes true after a page finishes with an acceptable title; until then
     * shouldOverrideUrlLoading lets every navigation stay in this WebView.
     */
    boolean isPageOk = false;

    public static void launch(Activity from, String url, String webTitle, int dimenId) {

        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);

        // An empty or null title selects the container without a title bar; any other title uses
        // the default container, whose nav bar later shows the title.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SCLunTanFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, SCLunTanFragment.class, bundle);
        }
    }

    /**
     * Supplies default arguments for when the fragment is created without a bundle of its own: a
     * fixed address, a placeholder title and R.dimen.y66 as the offset.
     */
    public SCLunTanFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://www.scw66.com/bbs/index/0");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y66);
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
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title, the in-page title bar stays and onPageFinished later fills it from the
        // page; with a title, the in-page bar is hidden and the container's nav bar is used
        // instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the dimension, so the WebView is pulled up by that
            // height; a 66 px dimension gives a margin of -66. A missing DIMEN_ID reads as 0,
            // getDimension then throws, and the empty catch leaves the default layout.
            mParam.setMargins(0, (int) (0.0f - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(mParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);//支持js
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // Later calls on the same settings object replace earlier ones, so the cache mode in
        // effect is LOAD_DEFAULT, not the LOAD_NO_CACHE set above.
        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);//设置可以使用localStorage
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB application cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        //5.0以上默认不支持同时加载http和https
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, image loading starts off and onPageFinished turns it on, so text appears
        // before images.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads are not fetched here; they are handed to another app as a view intent.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload always loads the first url from the arguments, not the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // The constructor's placeholder title is never pushed to the nav bar, and nothing happens
        // when the host is not a FragmentContainerActivity.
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
                // mStateView comes from BaseFragment; each page start shows its loading state
                // until onPageFinished or onReceivedError replaces it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Before the first good page, or for the starting url itself, returning false lets
                // the WebView follow the link itself, which covers redirects during the first
                // load.
                if (isPageOk && !url.equals(mUrl)) {
                    // The http prefix also matches https urls; web links open in
                    // SCLunTan1Fragment, and other schemes go to whatever app handles them.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        SCLunTan1Fragment.launch(getActivity(), url);
                    } else {
                        // Otherwise allow the OS to handle it
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    // Returning true stops this WebView from loading the url it was asked to go
                    // to.
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String s = view.getTitle();
                // A null title, one starting with any of the listed error texts, one contained in
                // the url, or one reporting an SSL handshake failure counts as a failed load and
                // shows the empty state.
                if (s != null && !s.startsWith("系统发生错误") && !s.startsWith("找不到网页") && !s.startsWith("网页无法打开")
                        && !url.contains(s) && !s.contains("525: SSL handshake failed")) {
                    // Keeps the text before the first match; for example, a title of Name-彩票X
                    // becomes Name.
                    if (s.contains("走势图带连线")) {
                        s = s.substring(0, s.indexOf("带连线"));
                    } else if (s.contains("-彩票")) {
                        s = s.substring(0, s.indexOf("-彩票"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(s);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each script runs as a javascript: url in the loaded page; each pair first
                    // defines a function and then calls it, here to hide the first element with
                    // the given class.
                    view.loadUrl("javascript:function hideFootera(){document.getElementsByClassName('footer font10')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFootera();");
                    //底部备案广告此句代码屏蔽
                    view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('recode')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter2(){6666666666}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter2(){6666666666}");
                    view.loadUrl("javascript:hideFooter2();");
                    // Set before loadFinish so subclasses see the page as ready; from here on,
                    // taps on other links leave this WebView.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document shows the empty state; failed images or scripts
                // leave the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        // The chrome client ignores progress, so the progress bar hidden in loadData stays hidden.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
    }

    /**
     * Called after each successful page finish; it does nothing here, so subclasses can override
     * it to act on the finished WebView.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity rather than popping only this fragment.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Uses the download url directly; when no app can view it, a toast is shown in place
            // of the launch.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }
}
