/*
 * Shows a web page from the "url" argument in a WebView, hides parts of that page with injected
 * script, and closes the host activity from the page's back icon. The arguments come from either
 * the two-argument constructor or launch. loadData reads them, sets up the WebView, loads the URL
 * and calls initListener. The WebViewClient set up there switches mStateView between loading,
 * empty and content, and sets the title. Two fields are shared by these steps: isPageOk stays
 * false until a page is accepted and only then lets link clicks be intercepted, and mUrl is reused
 * both by the reload button and by the link check.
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
import android.view.View;
import android.view.ViewGroup;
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class ZuQiuZiLiaoKuDetailFragment extends BaseFragment {
    /**
     * Keys of the argument Bundle that loadData reads.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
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
    boolean isRedirect = false;
    /**
     * Set only in onPageFinished when a page passes the error checks; while it is false,
     * shouldOverrideUrlLoading lets the WebView follow every link.
     */
    boolean isPageOk = false;
    private String mUrl;

    /**
     * An empty value means the page's own title is shown; the value "NewCPWebViewMyFragment" also
     * stops setNavBarTitle from changing the host's bar.
     */
    private String webTitle;

    public ZuQiuZiLiaoKuDetailFragment() {

    }

    /**
     * The stored title is not empty, so onPageFinished shows it instead of the page title, and
     * setNavBarTitle recognises it and leaves the host's title alone.
     */
    public ZuQiuZiLiaoKuDetailFragment(String url, int dimenId) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, dimenId);
        setArguments(args);
    }

    /**
     * Passes an empty title so the page's own title is used, and R.dimen.x1 as the offset; the
     * page opens in a container with no title bar.
     */
    public static void launch(Activity from, String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "");
        args.putInt(DIMEN_ID, R.dimen.x1);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, ZuQiuZiLiaoKuDetailFragment.class, args);
    }

    @Override
    protected BasePresenter createPresenter() {
        // This fragment has no presenter, so the base class gets null.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    // 添加js回调方法
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Loading progress is shown through mStateView, so the avatar, detail icon and progress
        // bar stay hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // Registers the bridge as window.onBack in page script; the script injected in
        // onPageFinished calls window.onBack.onBackClick().
        mWvContent.addJavascriptInterface(new JavaScriptInterface(), "onBack");
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Pulls the WebView up by the size of the DIMEN_ID dimension, e.g. a 48px dimension
            // gives a top margin of -48. If the id is 0 or does not name a dimension, the resource
            // lookup throws and the catch keeps the default layout.
            float marginTop = 0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0));
            layoutParam.setMargins(0, (int) marginTop, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);

        // 取消WebView中滚动条
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置内容UTF-8编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Later in this method, setCacheMode(LOAD_DEFAULT) replaces this setting.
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
        // 8 * 1024 * 1024 bytes, i.e. 8 MiB for the application cache.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        // getActivity() is null while the fragment is detached, and then no cache path is set.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        // 开启 Application Caches 功能
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT); // 调整缓存模式，达到我们自己设置的目的


        // Lets an https page load http resources on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();

        // 设置WebView支持属性
        if (Build.VERSION.SDK_INT >= 19) {
            // Below API 19, images stay off during loading and onPageFinished turns them on, so
            // text appears before images.
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // Kept so the reload button and the link check in shouldOverrideUrlLoading both use the
        // original URL.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always requests the original URL, not the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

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
                // Each navigation starts in the loading state; onPageFinished or a main-frame
                // error replaces it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView navigate by itself; that happens before the
                // first accepted page and for the original URL. Any other URL is consumed:
                // non-http schemes go to an external app, http(s) goes to overrideUrlLoading.
                if (isPageOk && !url.equals(mUrl)) {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector makes the intent resolve only by its
                            // URI and the browsable category.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }

                        // The URL is consumed even when no app could open it, so the WebView never
                        // tries to load an unknown scheme.
                        return true;
                    } else {
                        overrideUrlLoading(view, url);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the image loading that was held back on older API levels.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A page counts as failed when the title is null, starts with one of the error
                // texts, or appears inside the URL. For example, title "detail" with URL
                // ".../detail.html" fails, and so does an empty title, because every URL contains
                // "". After a failure isPageOk stays false.
                if (title == null || title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    if (title == null) {
                        mStateView.showEmpty();
                        return;
                    }
                    mStateView.showEmpty();
                } else {
                    // An empty configured title means the page's own title is shown.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Makes the first element with class backIco call the onBack bridge, which
                    // finishes the activity.
                    mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('backIco')[0];div.onclick=function(){window.onBack.onBackClick()}");
                    // Each function is defined in one loadUrl call and run in the next; each hides
                    // only the first element it finds with the given id or class.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    // Set before the hook runs, so from now on link clicks go through the
                    // interception in shouldOverrideUrlLoading.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document show the empty state; a failed image or
                // script leaves the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Hook for subclasses; it runs after the injected scripts and before the content is shown.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Hook for http(s) links clicked after the first accepted page. The WebView is told the URL
     * was handled, so with this empty body such links do nothing unless a subclass loads them.
     */
    public void overrideUrlLoading(WebView view, String url) {

    }

    /**
     * 点击返回按钮关闭页面
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * 使用WubView直接点击网页中下载链接时回调
     **/
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the WebView: the URL is given to any browsable app that
            // can view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught here; the link handler above catches
                // every Exception.
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    /**
     * 添加网页的点击监听
     */
    final class JavaScriptInterface {

        @JavascriptInterface
        public void onBackClick() {
            getActivity().finish();
        }

    }

}
