/*
 * Shows a web page full screen inside a WebView, with an in-page title bar or the host container's
 * nav bar title. The launch overloads put the URL, optional title, a dimen resource id and a
 * URL-loading listener into a Bundle, then open this class in FragmentContainerActivity. loadData
 * reads those arguments, configures the WebView, loads the URL and calls initListener.
 * initListener wires three handlers: the client drives the progress dialog, the title and the
 * content or empty state; the chrome client lifts the image block at full progress; and the key
 * listener maps the back key to WebView history.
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
import com.mirebex.yqcaibaodian.ui.common.OverrideUrlLoadingListener;
import com.mirebex.yqcaibaodian.utils.DialogUtils;

/**
 * 完整的webview页面
 */
@SuppressLint("ValidFragment")
public class ZB8NewsFragment extends BaseFragment {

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

    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * With no launch call, these defaults apply: a fixed home page URL, the title
     * "NewCPWebViewMyFragment" (which setNavBarTitle treats as "do not set"), and dimenId 0.
     */
    public ZB8NewsFragment() {
        super();
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.zhibo8.cc/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, 0);
        setArguments(bundle);
    }

    public static void launch(Activity from, String url) {
        launch(from, url, 0);
    }

    public static void launch(Activity from, String url, int dimenId) {
        launch(from, url, null, dimenId, null);
    }
    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        launch(from, url, webTitle, dimenId, null);
    }

    public static void launch(Activity from, String url, int dimenId, OverrideUrlLoadingListener overrideUrlLoadingListener) {
        launch(from, url, null, dimenId, overrideUrlLoadingListener);
    }
    /**
     * Every other launch overload ends here, passing null for the title or listener it omits. A
     * null or empty title opens the NoTitleBar container variant; any other title opens the
     * default container. The listener is stored under the literal key
     * "overrideUrlLoadingListener".
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId, OverrideUrlLoadingListener overrideUrlLoadingListener) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        bundle.putSerializable("overrideUrlLoadingListener", overrideUrlLoadingListener);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, ZB8NewsFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ZB8NewsFragment.class, bundle);
        }
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected BasePresenter createPresenter() {
        // This page has no presenter, so the base class receives null.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // With an empty title the fragment's own title bar is shown; with a title, that bar is
        // hidden and the title goes to the container's nav bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            //需要显示标题栏
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        //按dimenId对应的尺寸设置负的上边距，让网页上移
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // getDimension resolves DIMEN_ID as a dimen resource id. If it resolves to 48px, the
            // top margin becomes -48 and the page is shifted up by 48px. The default 0 is not a
            // valid resource id, so getDimension throws; the catch then leaves the WebView's
            // layout params untouched.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);// 支持javaScript
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置缓存方式
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false); // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // This is the same settings object as above, so the calls below override earlier ones: the
        // cache mode set first as LOAD_NO_CACHE ends up as LOAD_DEFAULT.
        final WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The app cache path comes from the application context, so it is set only while the
        // fragment is attached to an activity.
        if (this.getActivity() != null) {
            String appCachePath = this.getActivity().getApplicationContext()

                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // On SDK levels above 19 the page may load http resources inside an https page.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 先阻塞网络图片，页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below SDK 19 images are not loaded automatically; onPageFinished turns automatic loading
        // back on once the page is done.
        if(Build.VERSION.SDK_INT >= 19){
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        }else{
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());


        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload button loads the same stored URL again, not the WebView's current page.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // The check uses the webTitle field, not the title parameter, so the constructor's default
        // title suppresses every nav bar update. The update also needs the host activity to be a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    boolean isRedirect = false;
    boolean isPageOk = false;

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A progress dialog is shown for every page start, including redirects, and
                // shutDownProgressDialog is given 5000.
                DialogUtils.showProgressDialog(getActivity(), "请稍后...");
                DialogUtils.shutDownProgressDialog(5000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This pairs with the SDK-19 branch in loadData, enabling image loading that was
                // turned off there.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                DialogUtils.hideProgressDialog();
                DialogUtils.hideProgressDialog();
                String title = view.getTitle();
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") &&
                        !title.startsWith("网页无法打开") && !url.contains(title) && !title.contains("525: SSL handshake failed")){
                    // A title passed at launch wins over the page's own title; otherwise the
                    // document title is shown in both the title bar and the nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each function is defined and then called right away. The second hideFooter1
                    // definition replaces the first, so the call order matters. Each script hides
                    // the first element with class header or footer, then the first div inside the
                    // first "global" element whose text contains "免费下载". If an element is missing,
                    // the script fails inside the page only.
                    view.loadUrl("javascript:function hideFootera(){document.getElementsByClassName('header')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFootera();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByClassName('global')[0].getElementsByTagName('div');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('免费下载')!=-1){vs[i].style.display='none';break;}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    // loadFinish is an empty hook that subclasses can override; it runs after the
                    // injection scripts have been queued.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state and hide the dialog; errors
                // on images or scripts are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                    DialogUtils.hideProgressDialog();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Network images stay blocked, as set in loadData, until the page reports 100
                // percent progress.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
        mWvContent.setOnKeyListener((v, keyCode, event) -> {
            boolean isHandled = false;
            // Only the key-down of the back key is consumed, and only while the WebView has
            // history. Otherwise false lets the host handle back, which can close the screen.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {
                mWvContent.goBack();
                isHandled = true;
            }
            return isHandled;
        });
    }

    protected void loadFinish(WebView webView) {
    }

    public void overrideUrlLoading(WebView view, String url) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The back arrow closes the whole host activity, not just the web history.
        getActivity().finish();
    }

    /**
     * 下载的监听器
     *
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to another app as an ACTION_VIEW intent. startActivity throws
            // ActivityNotFoundException if no app can handle the URI, and the download is skipped.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
