/*
 * Shows one web page inside a fragment, driven by three argument keys: URL, a title and a
 * dimension resource id. loadData reads them, sets the title bar, shifts the WebView up by that
 * dimension, configures WebView settings and starts loading. initListener then installs clients
 * that switch mStateView between loading, empty and content, take the title from the page, and,
 * once a page has finished loading, send any other link to ZuQiuZiLiaoKuDetailFragment or an
 * external app. Everything here uses the views filled in by the generated binder.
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

@SuppressLint("ValidFragment")
public class DFShuJuFragment extends BaseFragment {

    /**
     * Argument keys read by loadData: URL is the page to load, WEB_TITLE the fixed title, and
     * DIMEN_ID a dimension resource used as a negative top margin for the WebView.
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
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    private String mUrl;

    /**
     * isPageOk becomes true only in onPageFinished, when the page title does not look like an
     * error page. Until then, shouldOverrideUrlLoading lets every navigation load in place.
     * Nothing in this class sets it back to false.
     */
    boolean isRedirect = false;
    boolean isPageOk = false;
    private String webTitle;

    /**
     * Hands the fragment class and a bundle to the container activity. This bundle uses
     * R.dimen.y32, while the constructor's default uses R.dimen.y1.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString(URL,  "https://msports.eastday.com/all_data.html?datatype=t&classtype=nba");
        bundle.putString(WEB_TITLE, "足球资料库");
        bundle.putInt(DIMEN_ID, R.dimen.y32);
        FragmentContainerActivity.getInstance().launch(from, DFShuJuFragment.class, bundle);
    }

    /**
     * Default arguments for a plain instance. The WEB_TITLE value "NewCPWebViewMyFragment" is the
     * marker that setNavBarTitle checks before it leaves the container's nav bar title unchanged.
     */
    public DFShuJuFragment() {
        super();
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://msports.eastday.com/all_data.html?datatype=t&classtype=nba");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all loading is done directly on the WebView.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {

        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // An empty WEB_TITLE shows the in-page title bar with empty text, which onPageFinished
        // later fills with the page's own title. A non-empty one hides the bar and sends the title
        // to the host's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is minus the dimension in pixels. For example, a dimension of 32px
            // gives a margin of -32, which pulls the WebView up by 32px. If the resource id cannot
            // be resolved, for example the default 0, the exception is swallowed and the WebView
            // keeps its layout params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(0);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The cache mode set here is later replaced by LOAD_DEFAULT on the same settings object,
        // so LOAD_DEFAULT is the mode in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        // 支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 开启localStorage
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true); // 开启DOM storage API 功能
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); // 设置缓冲大小，我设的是8M
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
        webseting.setAppCacheEnabled(true);  //设置启动缓存
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式，一共有四种模式
        if (Build.VERSION.SDK_INT > 19) {
            //适配5.0不允许http和https混合使用情况
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text of the page
        // can render first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below KitKat, automatic image loading starts off, and onPageFinished switches it back on
        // after the first page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is kept so that shouldOverrideUrlLoading can compare against it and the reload view
        // can load the same page again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * The check is on the webTitle field, not on title. A fragment holding the marker title
     * therefore never changes the container's nav bar, whatever the page title is. Other hosts are
     * ignored.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, including redirects and reloads, puts mStateView back into its
                // loading state.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: the first page loads with isPageOk false, so its redirects load in
                // place and false is returned. After a successful finish, a tap on a different
                // http(s) link calls the overrideUrlLoading hook, opens
                // ZuQiuZiLiaoKuDetailFragment with that link and returns true, so the WebView
                // stays on the current page.
                boolean overrideUrlLoading;
                // The starting URL, and any URL before the page has loaded, loads in place.
                // Returning true cancels in-place loading of any other URL.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        overrideUrlLoading(view, url);
                        ZuQiuZiLiaoKuDetailFragment.launch(getActivity(), url);
                    } else {
                        try {
                            // Non-web schemes go to an external app. If the intent cannot be
                            // started, only a toast is shown.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    overrideUrlLoading = true;
                } else {
                    overrideUrlLoading = false;
                }

                return overrideUrlLoading;


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This undoes the pre-KitKat setting from loadData once the first page has
                // finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String t = view.getTitle();
                // A null title, or a title matching one of these error-page texts, counts as a
                // failed load. It shows the empty state and leaves isPageOk unchanged.
                if (t == null || (t.startsWith("系统发生错误") || t.startsWith("找不到网页") || t.startsWith("网页无法打开") || t.contains("525: SSL handshake failed"))) {
                    mStateView.showEmpty();
                } else {
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(t);
                        setNavBarTitle(t);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // 隐藏网页自带的返回按钮
                    view.loadUrl("javascript:function hideFooter4(){document.getElementsByClassName('back')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter4(){66666666}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter4(){66666666}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter4(){66666666}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter4(){66666666}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter4(){66666666}");
                    view.loadUrl("javascript:hideFooter4();");
                    // From here on, links other than mUrl leave this WebView.
                    isPageOk = true;
                    // 加载完成
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document switch to the empty state; failed images or
                // scripts leave the page shown. The platform calls this overload only on API 23
                // and above.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 is the point where blocked network images are released.
                if (newProgress == 100) {
                    //WebClient页面加载完毕
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook for subclasses. It is called after each successful onPageFinished.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Downloads are not handled in the app. The URL is passed to whatever external app handles
     * ACTION_VIEW, and only a missing handler is caught and reported with a toast.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }
    /**
     * Empty hook. It is called just before an http(s) link is handed to
     * ZuQiuZiLiaoKuDetailFragment, so subclasses can act on the link.
     */
    public void overrideUrlLoading(WebView view, String url) {
        //在这里处理跳转
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Bound to the back icon by the ViewBinder. Back closes the whole host activity instead of
        // going back in WebView history.
        getActivity().finish();
    }
}
