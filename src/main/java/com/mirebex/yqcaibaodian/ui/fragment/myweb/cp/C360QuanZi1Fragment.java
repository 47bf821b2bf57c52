/*
 * Shows a web page in a WebView, driven by a URL, an optional title and a dimension resource id
 * passed in the arguments Bundle that launch or the url constructor builds. loadData reads the
 * Bundle, configures the WebView, pulls it upward with a negative top margin, loads the URL and
 * calls initListener to install the clients. The WebViewClient keeps navigation inline until the
 * first good page finish sets isPageOk; after that it hands non-http links to system activities
 * and opens matching post links in CPWebViewActivity. Each finished page sets titles, runs script
 * to hide page blocks and switches mStateView between loading, empty and content.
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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class C360QuanZi1Fragment extends BaseFragment {
    /**
     * Bundle keys shared by launch, the url constructor and loadData.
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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * The starting URL; reload and shouldOverrideUrlLoading both compare against or reuse it.
     */
    private String mUrl;

    private String webTitle;

    /**
     * Stays false until a page finishes with an acceptable title, so every navigation before that
     * loads inside the WebView.
     */
    boolean isPageOk = false;

    public C360QuanZi1Fragment() {
    }

    /**
     * The fixed title value is a marker that setNavBarTitle recognizes and skips, so the host's
     * nav bar title is left alone.
     */
    public C360QuanZi1Fragment(String url) {
        Bundle mBundle = new Bundle();
        mBundle.putString(URL, url);
        mBundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        mBundle.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(mBundle);
    }

    /**
     * @param from     起始界面
     * @param url      要加载的url
     * @param webTitle 要设定的页面标题
     */
    public static void launch(Activity from, String url, String webTitle) {
        Bundle mBundle = new Bundle();
        mBundle.putString(URL, url);
        mBundle.putString(WEB_TITLE, webTitle);
        mBundle.putInt(DIMEN_ID, R.dimen.y30);
        // An empty title opens the host container without its title bar; otherwise the title is
        // shown in the container's nav bar.
        if (TextUtils.isEmpty(webTitle))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, C360QuanZi1Fragment.class, mBundle);
        else
            FragmentContainerActivity.getInstance().launch(from, C360QuanZi1Fragment.class, mBundle);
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
        // Arguments must have been set by launch or the url constructor before this runs.
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the in-page bar stays and is filled later from the page title; with
        // a title the in-page bar is hidden and the title goes to the host.
        if (TextUtils.isEmpty(webTitle))
            mTvTitle.setText(webTitle);
        else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the dimension, so the WebView starts that many
            // pixels above its parent. If the dimension is 30px, the margin is -30. A missing
            // DIMEN_ID defaults to 0, getDimension throws, and the catch leaves the layout
            // unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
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

        // These settings come after the earlier ones, so setCacheMode(LOAD_DEFAULT) here replaces
        // the LOAD_NO_CACHE set above.
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache limit.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);

        if (getActivity() != null) {
            // Without an attached activity no cache path is set.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // On SDK levels above 19, https pages may load http subresources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(true); // 先阻止网络图片加载，加载完成后再放开
        mWvContent.requestFocusFromTouch();
        // Below SDK 19 images wait until onPageFinished turns automatic loading back on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // 放下载监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The URL is read only here; reload and the override check reuse this stored value.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload always goes back to the starting URL, not to whatever page is currently shown.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * Checks the webTitle field rather than the argument, and only works when the host is a
     * FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle))
            if (getActivity() instanceof FragmentContainerActivity)
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including redirects and inline navigations, shows the loading
                // state.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Returning false lets the WebView load the URL itself. This happens for every URL
                // before the first good page finish, and for the starting URL at any time.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                // 如果不是http开头做本地跳转处理
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        // Clearing the component and selector leaves the URI alone to pick the
                        // handling app; an app that cannot be started shows a toast.
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                    } catch (Exception e) {
                        UIUtils.showToast("跳转失败！");
                    }
                } else if (url.contains("http://m.cp.360.cn/group/post?gid")&&!url.contains("#comment")) {
                    CPWebViewActivity.launch(getActivity(), url, "帖子详情", R.dimen.y30);
                }
                // Returning true stops the WebView from navigating in every branch above, so
                // unmatched http(s) links do nothing.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Undoes the pre-19 deferral set in loadData, so images load once the page is
                // done.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a known error-page title, an SSL failure title, or a title that is
                // part of the URL counts as a failed page. The method returns early, so isPageOk
                // stays unchanged and the hiding script does not run.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                        || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // An empty webTitle shows the page's own title in the in-page bar; otherwise the
                // fixed title is reapplied.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // Each pair redefines hideFooter1 and calls it, hiding the first element of the
                // named class; an element that is absent only makes that script fail.
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('circle-card')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('foot-tit')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('foot')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){666666}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){666666}");
                view.loadUrl("javascript:hideFooter1();");
                // After a page passes the title check, later link taps use the external handling
                // in shouldOverrideUrlLoading; loadFinish is a hook for subclasses.
                isPageOk = true;
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the empty state; failed images or scripts leave
                // the page shown.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Network images blocked in loadData are allowed once progress reaches 100.
                if (newProgress == 100)
                    mWvContent.getSettings().setBlockNetworkImage(false); // 加载完成后恢复网络图片加载
            }
        });
    }

    // 页面加载完毕回调
    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands each download URL to an external app through a VIEW intent instead of downloading in
     * the WebView, showing a toast if no activity can take it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

}
