/*
 * Shows a web page in a WebView hosted by FragmentContainerActivity. launch packs the url, an
 * optional title and a dimension id into arguments, then picks a container with or without a title
 * bar. loadData reads those arguments, sets up the in-page or container title, tunes the WebView,
 * loads the url and calls initListener. The WebViewClient from initListener shows a progress
 * dialog while pages load. When a page finishes, it uses the page title to choose between the
 * content and empty states, trims a bracketed title and hides a footer by script. webTitle and
 * mUrl are set in loadData and read later by the client, setNavBarTitle and the reload button.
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
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.DialogUtils;

/**
 * 活动网页
 */
@SuppressLint("ValidFragment")
public class ACDetailFragment extends BaseFragment {

    /**
     * Argument keys; DIMEN_ID holds a dimension resource id whose size becomes a negative top
     * margin on the WebView.
     */
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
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
     * webTitle decides where the title is shown; mUrl is kept so the reload button can load the
     * same page again.
     */
    private String webTitle, mUrl;

    public static void launch(Activity fromActivity, String url) {
        launch(fromActivity, url, "");
    }

    /**
     * Example: title "" uses the NoTitleBar container; title "News" uses the default container,
     * whose nav bar then shows "News".
     */
    public static void launch(Activity fromActivity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, title);
        bundle.putInt(DIMEN_ID, R.dimen.y36);
        if (TextUtils.isEmpty(title)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(fromActivity, ACDetailFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(fromActivity, ACDetailFragment.class, bundle);
        }
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so it must stay.
     */
    public ACDetailFragment() {

    }

    /**
     * The marker title "NewCPWebViewMyFragment" is non-empty, so loadData hides the in-page bar;
     * setNavBarTitle then ignores it, leaving the container title unchanged.
     */
    public ACDetailFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y36);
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // An empty or missing title keeps the in-page bar. A non-empty one hides the in-page bar
        // and hands the title to the container.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // The WebView is pulled up by the dimension; if it resolves to 36 px, the top margin is
        // -36. Without DIMEN_ID, getDimension(0) throws, the catch swallows it and the layout
        // params stay as inflated.
        try {
            RelativeLayout.LayoutParams layoutParam
                    = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);//可用JS
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//设置滚动条的样式。参数：值可以为0或SCROLLBARS_INSIDE_OVERLAY。
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存模式
        mWvContent.getSettings().setSupportMultipleWindows(false);//不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);//开启DOM缓存，关闭的话H5自身的一些操作是无效的
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        //不显示缩放工具
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置布局方式
        mWvContent.getSettings().setLoadWithOverviewMode(true);//设置就缩小到屏幕大小，这样会自适应手机大小，而不用双击缩小了
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The cache path is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);//设置可以访问文件
        webseting.setAppCacheEnabled(true);//开启应用缓存功能
        // This replaces the LOAD_NO_CACHE mode set above, so LOAD_DEFAULT is the mode in effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);//不屏蔽网络图片
        mWvContent.requestFocusFromTouch();
        // Below SDK 19, images start out blocked so text renders first; onPageFinished turns them
        // back on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Download links are not fetched here but handed to MyWebViewDownLoadListener.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload reuses the url stored above rather than the page the user last navigated to.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * The marker title and hosts other than FragmentContainerActivity leave the nav bar unchanged.
     */
    private void setNavBarTitle(String webTitle) {
        if ("NewCPWebViewMyFragment".equals(webTitle)) {
            return;
        }
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(webTitle);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);//If the WebView doesn't work, enable JavaScript on the WebView
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DialogUtils.showProgressDialog(getActivity(), "请稍后...");//网页开始加载弹框
                DialogUtils.shutDownProgressDialog(5000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Undoes the pre-SDK-19 image block set in loadData once the page text has loaded.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                DialogUtils.hideProgressDialog();
                DialogUtils.hideProgressDialog();//网页加载结束关闭弹框
                String title = view.getTitle();
                // A null title, one of the error-page prefixes or an SSL handshake failure title
                // leads to the empty state instead of content.
                boolean error = title != null && (title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开"));
                if (title != null && (!error) && (!title.contains("525: SSL handshake failed"))) {
                    // For "Sale【Spring Deal】Now", indexOf("【") is 4 and end is 14, giving "Spring
                    // Deal". With no 【 the contains check fails and the title is left as is.
                    int end = title.indexOf("】", title.indexOf("【") + 1);
                    if (title.contains("【") && end >= 0) {
                        title = title.substring(title.indexOf("【") + 1, end);
                    }
                    // With no supplied title, the in-page bar is shown with the page's own title.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Defines and runs a script that hides the first element with class 'select_q
                    // clearfix'.
                    view.loadUrl("javascript:function hideFooter(){document.getElementsByClassName('select_q clearfix')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFootera(){aaaaaa}");
                    view.loadUrl("javascript:hideFootera();");
                    view.loadUrl("javascript:function hideFootera(){aaaaaa}");
                    view.loadUrl("javascript:hideFootera();");
                    view.loadUrl("javascript:function hideFootera(){aaaaaa}");
                    view.loadUrl("javascript:hideFootera();");
                    // loadFinish is a hook for subclasses that runs before the content state is
                    // shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame error switches to the empty state and closes the dialog; a
                // failed subresource does not.
                super.onReceivedError(view, request, error);
                // Only a main-page error, not a failed subresource, switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                    DialogUtils.hideProgressDialog();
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
     * Empty by default; subclasses override it to act on the finished page.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Opens the download url with ACTION_VIEW. If no app can handle it, the exception is swallowed
     * and nothing happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
