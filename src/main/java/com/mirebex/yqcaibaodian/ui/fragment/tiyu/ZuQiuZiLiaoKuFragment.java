/*
 * Shows a remote football data page in a WebView, with its own title bar and reload control. The
 * constructor and launch both supply arguments (URL, title, dimension id), and loadData reads them
 * to set the title, shift the WebView up, configure it and load the URL. The WebViewClient set in
 * initListener drives the state view through loading, content and empty states. Once the first
 * page has finished, it sends later links to a detail fragment or to the system. After each
 * finished page it injects scripts that hide page elements, and it unblocks network images when
 * progress reaches 100.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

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

/**
 * 足球资料库
 */

@SuppressLint("ValidFragment")
public class ZuQiuZiLiaoKuFragment extends BaseFragment {

    /**
     * Argument keys read in loadData; the constructor and launch write the same keys as string
     * literals, so a renamed constant would no longer match them.
     */
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";

    /**
     * The start URL from the arguments. The reload control and the link check in
     * shouldOverrideUrlLoading compare against it.
     */
    private String mUrl;

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;


    /**
     * Arguments set here are replaced when launch passes its own bundle. The title given here is
     * the one setNavBarTitle skips, so the host's bar title is left unchanged.
     */
    public ZuQiuZiLiaoKuFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.9188.com/zqzlk/?from=iosapp");
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        bundle.putInt("dimenId", R.dimen.y32);//截取隐藏头部
        setArguments(bundle);
    }

    /**
     * Opens this fragment inside the container activity with a readable title, which
     * setNavBarTitle then passes to the host.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.9188.com/zqzlk/?from=iosapp");
        bundle.putString("webTitle", "足球资料库");
        bundle.putInt("dimenId", R.dimen.y32);//截取隐藏头部
        FragmentContainerActivity.getInstance().launch(from, ZuQiuZiLiaoKuFragment.class, bundle);

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    boolean isRedirect = false;
    /**
     * Set only in onPageFinished after a page passes the error-title check; until then
     * shouldOverrideUrlLoading lets the WebView follow every URL itself.
     */
    boolean isPageOk = false;
    private String webTitle;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString("webTitle");
        // With an empty title, the fragment's own title bar is shown. With a title, that bar is
        // hidden and the title goes to the host activity.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // The default of 0 makes getDimension throw a resource lookup error, which the catch below
        // absorbs and leaves the layout as it was.
        int dimenId = getArguments().getInt(DIMEN_ID, 0);
        //隐藏头部的9188logo
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            float par = (float) getResources().getDimension(dimenId);
            // A negative top margin pulls the page up under the top edge. For example, a dimension
            // of 48px gives a top margin of -48, so the page's first 48 pixels are hidden.
            layoutParam.setMargins(0, (int) (0 - par), 0, 0);//重新给它定位
            mWvContent.setLayoutParams(layoutParam);//设置布局参数
        } catch (Exception e) {
        }


        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false); //不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //自适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the no-cache mode set above, so it is the cache mode in effect.
        webseting.setCacheMode(-1);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onProgressChanged reports 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true); // 把图片加载放在最后来加载渲染

        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off and is turned on in onPageFinished.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //处理下载
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // Read after the WebView is configured; loadUrl with a null URL would load nothing useful.
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);

        initListener();

        // 点击重新加载
        mTvReload.setOnClickListener(view -> {
            // Reloads the argument URL, not the page currently shown.
            mWvContent.loadUrl(mUrl);
        });
    }

    private void setNavBarTitle(String title) {
        // The placeholder title from the constructor is never passed on, so the host's nav bar
        // keeps its own title in that case.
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
                mStateView.showLoading();
            }

            @Override

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (isPageOk && !url.equals(mUrl)) {
                    // 页面加载完成后的跳转进此判断
                    if (!url.startsWith("http") && !url.startsWith("https")) {// 非http开头的url，进行转发请求
                        try {
                            // Non-web schemes go to the system as a browsable VIEW intent with no
                            // fixed component.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    } else {
                        // Subclass hook, called before the detail fragment opens.
                        overrideUrlLoading(view, url);

                        ZuQiuZiLiaoKuDetailFragment.launch(getActivity(), url);
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on where it started disabled.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title or a known error-page title shows the empty state and returns
                // early, so scripts are not injected and isPageOk stays false.
                if (title == null ||
                        title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") ||
                        title.contains("525: SSL handshake failed")) {

                    mStateView.showEmpty();
                    return;
                }
                // The argument title, when set, takes precedence over the page's own title.
                if (TextUtils.isEmpty(webTitle)) {
                    mTvTitle.setText(title);
                    setNavBarTitle(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                //-----------------------webview隐藏底部广告-----------------------
                view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                // Each script defines a function, then calls it. getElementsByClassName(...)[0] is
                // undefined when nothing matches, and the style access then throws. Separate
                // functions keep one missing element from stopping the others, and inside
                // hideFooter a missing footer or notice is skipped.
                view.loadUrl("javascript:hideFooter();");
                //.dgfff
                view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                //.xgwz
                view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                //.back-new
                view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter3();");
                //.back-old
                view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter4();");
                //-----------------------webview隐藏底部广告-----------------------
                isPageOk = true;
                // Subclass hook, called after the scripts are queued and before content is shown.
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document show the empty state; failed subresources
                // leave the page visible.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 ends the image block set in loadData.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }


    /**
     * Empty here; subclasses may override it to act on each finished page.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Empty here; subclasses may override it to act on intercepted http links.
     */
    public void overrideUrlLoading(WebView view, String url) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the hosting activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * webView处理下载
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
            // Downloads are not handled in the WebView; the URL goes to whatever app handles VIEW
            // for it, and a toast shows if none exists.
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
