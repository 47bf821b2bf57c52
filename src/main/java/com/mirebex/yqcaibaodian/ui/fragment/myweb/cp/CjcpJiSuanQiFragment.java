/*
 * Shows a fixed mobile calculator web page in a WebView and trims it to fit the app. The arguments
 * carry the URL, an optional title and a dimen resource id, and launch or the two-argument
 * constructor fills them. loadData reads them once the views are bound, configures the WebView,
 * loads the page and installs the clients through initListener. The WebViewClient switches the
 * inherited state view between loading, content and empty. After a page finishes with a non-error
 * title, it hides parts of the page with injected scripts and sets isPageOk, which from then on
 * blocks navigation away from the start URL.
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * 倍投计算器
 */
@SuppressLint("ValidFragment")
public class CjcpJiSuanQiFragment extends BaseFragment {

    /**
     * These argument keys are shared by launch, the constructor and loadData, so values must be
     * put under exactly these keys for loadData to find them.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";

    /**
     * This holds a dimen resource id, not a pixel size; loadData resolves it and uses the result
     * as a negative top margin.
     */
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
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

    private String mUrl;
    private String webTitle;
    /**
     * This stays false through the first load and its redirects, and only onPageFinished sets it,
     * after a title that is not an error page. It is never reset, so later reloads still block
     * outside links.
     */
    boolean isPageOk = false;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * Opens the calculator through FragmentContainerActivity, passing the URL, display title and
     * dimen id as arguments.
     */
    public static void launch(Activity from){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.cjcp.com.cn/jsq/");
        bundle.putString(WEB_TITLE, "倍投计算器");

        bundle.putInt(DIMEN_ID, R.dimen.y75);
        FragmentContainerActivity.getInstance().launch(from, CjcpJiSuanQiFragment.class, bundle);
    }

    public CjcpJiSuanQiFragment() {
    }

    // the url argument is not used; the calculator page is always loaded
    public CjcpJiSuanQiFragment(String url, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.cjcp.com.cn/jsq/");
        // This title works as a marker: setNavBarTitle does nothing while webTitle equals it, so
        // the hosting activity's nav bar keeps its own title.
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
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
        // With an empty title argument the in-layout title bar is shown; otherwise the bar is
        // hidden and the title goes to the hosting activity's nav bar.
        if(TextUtils.isEmpty(webTitle)){
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        }else{
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // Pulls the WebView up by the DIMEN_ID dimension, so that strip of the page's top falls
        // outside the visible area. If the argument is missing, getInt yields 0, getDimension(0)
        // throws, and the catch keeps the default layout params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            layoutParam.setMargins(0, (int) (0-getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ignored) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");

        // LOAD_NO_CACHE here is overridden by the LOAD_DEFAULT set further down, so the page loads
        // with default cache behaviour.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 开启 DOM storage API 功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        //缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);//H5的缓存打开，localStorage
        // The application cache holds up to 8 * 1024 * 1024 = 8388608 bytes. It is stored in the
        // app-private "cache" directory when an activity is attached; without an activity no path
        // is set.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);

        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);

        }

        webseting.setAllowFileAccess(true);//可以读取文件缓存(manifest生效)
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(android.webkit.WebSettings.LOAD_NORMAL);
        }
        //跳所有图片进行加载显示
        mWvContent.getSettings().setBlockNetworkImage(false);

        mWvContent.requestFocusFromTouch();
        // From KitKat on, images load at once. On older versions they are held back until
        // onPageFinished turns loading on, so the text shows first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title){
        // Skipped while webTitle is the marker title, or when the host is not a
        // FragmentContainerActivity, which includes a detached fragment whose getActivity is null.
        if(!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        // Installs the page-load and chrome clients. loadData calls this after starting the load,
        // which works because loadUrl is asynchronous and the callbacks arrive later.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // until the start page has loaded (redirects included) pages load in the WebView;
                // after that other links are blocked, and non-http schemes are handed to the system
                boolean bRet = isPageOk && !url.equals(mUrl);

                // Example after the start page has loaded: a tel: link gives bRet true and goes to
                // an ACTION_VIEW intent, with a toast if that fails. An https link to another page
                // also gives true and is dropped. The start URL itself gives false and reloads in
                // place.
                if (bRet && !url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    } catch (Exception e) {
                        UIUtils.showToast("跳转失败！");
                    }
                    return true;
                }

                return bRet;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on for the pre-KitKat case where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one starting with any of the three error texts, counts as a
                // failed load and shows the empty state instead.
                if(title != null
                        && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")){

                    if(TextUtils.isEmpty(webTitle)){
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    }else{
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each hide script is a separate javascript: load that first defines a
                    // function and then calls it. A missing element therefore throws only inside
                    // its own call, and the later scripts still run.
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    // This redefines hideFooter6 for the m_fuzhi element, and the call after it
                    // uses the new body, so the define-then-call order must be kept.
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('m_fuzhi');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    view.loadUrl("javascript:function hideFooter7(){var vvv = document.getElementsByClassName('zj_list')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");

                    view.loadUrl("javascript:function hideFooter8(){var vvv = document.getElementsByClassName('info_list')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter8();");

                    // These three elements share one function. footer and notice_box are checked,
                    // so a missing one does not keep the ones after it visible.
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
                    // Set only on a good finish, which turns on the link blocking in
                    // shouldOverrideUrlLoading.
                    isPageOk = true;
                    loadFinish(view);

                    mStateView.showContent();
                }else{
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also fires for failed sub-resources such as images; only a
                // main-frame failure switches to the empty state.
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
     * Called after a good page finish, once the hide scripts are queued. It is protected and
     * empty, so subclasses can override it.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands any download the page starts to the system as an ACTION_VIEW intent on its URL and
     * ignores the other parameters. If no app can handle it, a toast is shown.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
