/*
 * Shows a mobile odds page in a WebView inside the app's fragment container. The arguments carry
 * the page URL, a title and a dimension resource. loadData reads them, shifts the WebView upward
 * by that dimension, configures the settings, loads the URL and installs the clients through
 * initListener. The WebViewClient drives the shared state view through loading, empty and content.
 * After the first good page, it sends further http links to the odds detail fragment and other
 * schemes to system intents. Downloads leave the app through ACTION_VIEW intents.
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
 * 赔率指数
 */
@SuppressLint("ValidFragment")
public class PeiLvZhiShuFragment extends BaseFragment {
    /**
     * These are the argument keys read in loadData; DIMEN_ID holds a dimension resource id, not a
     * pixel value.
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

    /**
     * The page URL from the arguments; both the reload button and the equality test in
     * shouldOverrideUrlLoading use it.
     */
    private String mUrl;

    /**
     * A fixed title from the arguments; when it is non-empty it replaces the page's own title
     * after each load.
     */
    private String webTitle;

    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * Default arguments: the marker title NewCPWebViewMyFragment makes setNavBarTitle leave the
     * container's nav bar untouched.
     */
    public PeiLvZhiShuFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(PeiLvZhiShuFragment.URL, "https://m.iuliao.com/odds/complex/all");
        bundle.putString(PeiLvZhiShuFragment.WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(PeiLvZhiShuFragment.DIMEN_ID, R.dimen.y53);
        setArguments(bundle);
    }

    /**
     * Opens this fragment in FragmentContainerActivity with its own bundle, which carries a real
     * nav bar title and the y60 offset dimension.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString(PeiLvZhiShuFragment.URL, "https://m.iuliao.com/odds/complex/all");
        bundle.putString(PeiLvZhiShuFragment.WEB_TITLE, "赔率指数");
        bundle.putInt(PeiLvZhiShuFragment.DIMEN_ID, R.dimen.y60);
        FragmentContainerActivity.getInstance().launch(from,PeiLvZhiShuFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter; the fragment drives the WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @TargetApi(21)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(PeiLvZhiShuFragment.WEB_TITLE);

        // With an empty title, the in-layout title bar stays visible and onPageFinished later
        // fills it from the page. Otherwise the bar is hidden and the title goes to the
        // container's nav bar.
        if (TextUtils.isEmpty(webTitle)){
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        }else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // A negative top margin shifts the WebView up and hides the page's top strip; for example,
        // a dimension resolving to 60 px gives a margin of -60. If DIMEN_ID is absent, the default
        // id 0 makes getDimension throw. The catch swallows that, and the inflated layout params
        // stay in place.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int)(0-getResources().getDimension(getArguments().getInt(PeiLvZhiShuFragment.DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);// 是否可以缩放，默认true
        mWvContent.getSettings().setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 把图片放大到适合webview的大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);// 设置适应Html5
        // Sets an app cache limit of 8 MB (1024*1024*8 bytes); the cache directory is set only
        // while the fragment is attached to an activity.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE mode set above, so the default cache mode is the one in
        // effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // SDK above KITKAT means API 21 or later, where setMixedContentMode exists; ALWAYS_ALLOW
        // lets the page load http resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { // 5.0以上开启混合模式
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Before KITKAT, images start disabled and onPageFinished turns them on, so text renders
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(PeiLvZhiShuFragment.URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // Reloads the original argument URL, not whichever page is currently shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Skips the nav bar while webTitle is the constructor's marker, and also when the host is not
     * a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    boolean isRedirect = false;
    /**
     * Becomes true after a page passes the title check in onPageFinished and is never reset, so
     * link interception starts only after that.
     */
    boolean isPageOk = false;

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation, reloads included, switches the state view to loading.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, and true means it was
                // handled here. Loads before the first good page and loads of mUrl pass through,
                // so redirects during the first load stay in the WebView.
                boolean ret = true;
                if (isPageOk && !url.equals(mUrl)) {
                    // http links run the overrideUrlLoading hook and then open the detail
                    // fragment. Any other scheme, such as tel:, goes to a system ACTION_VIEW
                    // intent, and a toast shows if that fails.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        overrideUrlLoading(view, url);
                        PeiLvDetailFragment.launch(getActivity(), url);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                } else {
                    ret = false;
                }

                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the images that loadData disabled on devices before KITKAT.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a known error-page title, or a title found inside the URL counts
                // as a failed load. The empty state is shown, and the page is neither titled nor
                // marked ok.
                if (title == null
                        || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || url.contains(title)
                        || title.contains("525: SSL handshake failed")) {
                            mStateView.showEmpty();
                            return;
                }
                // An empty fixed title lets the page's own title show; otherwise the fixed title
                // is used.
                if (TextUtils.isEmpty(webTitle)){
                    mTvTitle.setText(title);
                    setNavBarTitle(title);
                }else{
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // 隐藏页脚
                view.loadUrl("javascript:function hideFooter()"
                        + "{var footer = document.getElementById('footer');"
                        + "if(footer){footer.style.display='none';}" +
                        "var notice = document.getElementById('notice_box');" +
                        "if(notice){notice.style.display='none';}"+
                        "var kj = document.getElementsByClassName('tzds_game')[0];" +
                        "kj.style.display='none';"+
                        "}");
                // Each hide step is defined as its own function, then called. When an element is
                // missing, its lookup yields null or undefined and the style access throws, ending
                // only that function. hideFooter checks 'footer' and notice_box first.
                view.loadUrl("javascript:hideFooter();");
                view.loadUrl("javascript:function hideFooter1()"
                        + "{var dgfff = document.getElementsByClassName('dgfff')[0];"
                        + "dgfff.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter2()"
                        + "{var xgwz = document.getElementsByClassName('xgwz')[0];"
                        + "xgwz.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter3()"
                        + "{var xgwz = document.getElementsByClassName('back-new')[0];"
                        + "xgwz.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter3();");
                view.loadUrl("javascript:function hideFooter4()"
                        + "{var xgwz = document.getElementsByClassName('back-old')[0];"
                        + "xgwz.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter4();");
                // Set only after a page passes the title check, so a failed first load keeps links
                // inside the WebView.
                isPageOk = true;
                // This hook runs after the hide scripts are queued and before the content state is
                // shown.
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state; a failed image or script
                // leaves the page showing.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        // Progress callbacks are ignored; the state view covers loading.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
    }

    /**
     * Empty here; onPageFinished calls it with the finished WebView, so a subclass override runs
     * at that point.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Empty here; it is called just before an intercepted http link opens the detail fragment.
     */
    public void overrideUrlLoading(WebView view, String url) {

    }

    /**
     * Passes any download URL to a system ACTION_VIEW intent instead of downloading inside the
     * WebView. If no app can handle it, a toast is shown.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
            //执行跳转操作...
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // The back button closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
