/*
 * Shows a web page in a WebView and adjusts the page after it loads. The launch methods pack the
 * URL, an optional title and a margin dimension into arguments and pick a container with or
 * without a title bar. loadData reads these arguments, configures the WebView and starts the load,
 * and initListener then attaches the clients. Those clients move the state view between loading,
 * empty and content, trim the page title, inject JavaScript that hides page elements, and after
 * the first good page send other links to new activities. mUrl, webTitle and isPageOk are the
 * state these steps share.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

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
public class SCNewsFragment extends BaseFragment {

    /**
     * Argument keys read in loadData: URL is the page to open, WEB_TITLE decides which title bar
     * is used, and DIMEN_ID is a dimension resource id applied as a negative top margin to the
     * WebView.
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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * 请求的网址
     */
    private String mUrl;

    /**
     * An empty value means the page's own title goes into the fragment's title bar; otherwise this
     * text is used and the host's nav bar may show it.
     */
    private String webTitle;

    /**
     * Default arguments: a bare instance loads a fixed URL with the y30 margin and a placeholder
     * title that setNavBarTitle refuses to forward.
     */
    public SCNewsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://www.scw66.com/news/newsIndex/-1/1");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(bundle);
    }

    /**
     * Passes dimen id 0, so the margin lookup in loadData throws and the WebView keeps the layout
     * params from its layout file.
     */
    public static void launch(Activity from, String url) {
        launch(from, url, 0);
    }

    public static void launch(Activity from, String url, int dimenId) {
        launch(from, url, null, dimenId);
    }

    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        // With no title the host container has no title bar and the fragment's own bar is used;
        // with a title the default container shows it.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SCNewsFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, SCNewsFragment.class, bundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * isPageOk becomes true after the first page finishes with a usable title and is never reset
     * in this class; until then shouldOverrideUrlLoading lets the WebView follow every link
     * itself.
     */
    boolean isRedirect = false;//是否重定向
    boolean isPageOk = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title, the fragment's own bar stays and receives the page title in
        // onPageFinished; with a title, the own bar is hidden and the host's nav bar is used.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // Pulls the WebView up by the dimension value; for example, a 30px dimension gives
            // setMargins(0, -30, 0, 0). With DIMEN_ID 0 or absent, getDimension throws and the
            // empty catch leaves the layout unchanged.
            layoutParam.setMargins(0, (int) (0 - this.getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        // 设置滚动条在WebView内侧显示
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置默认的文本编码名称
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 不加载缓存内容，只从网络加载
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 设置是否使用宽视图窗口
        mWvContent.getSettings().setUseWideViewPort(true);
        // 设置是否支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);


        mWvContent.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        final WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);

        // 1024 * 1024 * 8 = 8,388,608 bytes of app cache. The path is set only while getActivity()
        // is non-null and points to the app-private "cache" directory.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(false);
        webseting.setAppCacheEnabled(true);
        // This call replaces the LOAD_NO_CACHE mode set above, so pages load under the default
        // cache policy.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 兼容5.0
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the rest of the page
        // comes in before its images.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19 automatic image loading starts off, and onPageFinished turns it on once the
        // page is done.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());


        // mUrl is reused by the reload button and compared against in shouldOverrideUrlLoading.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload always goes back to the original mUrl, not to whatever page the WebView is
        // showing now.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });

    }


    /**
     * Forwards the title only when the host is a FragmentContainerActivity and the webTitle field,
     * not the title argument, differs from the constructor's placeholder.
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
                // Each page start shows the loading state until onPageFinished or onReceivedError
                // replaces it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Before the first good page, or for mUrl itself, the method returns false so the
                // WebView loads the URL in place; after that, any other link leaves this WebView.
                if (isPageOk && !url.equals(mUrl)) {
                    // The "http" prefix matches both http and https links; these open in a new
                    // CPWebViewActivity with the y30 margin.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
                    } else {
                        try {
                            // Other schemes go out as a browsable VIEW intent with component and
                            // selector cleared, so the system resolves a handler. A bad URI or no
                            // handler ends in the toast.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            SCNewsFragment.this.startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    // Returning true tells the WebView not to load the URL itself.
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a title starting with one of the listed error texts, a title
                // contained in the URL, or an SSL handshake failure counts as a failed load and
                // shows the empty state, leaving isPageOk unchanged.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                        || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // Trims the title: "A走势图带连线" becomes "A走势图" and "B-彩票网" becomes "B". The
                    // contains check ensures indexOf is not -1.
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    } else if (title.contains("-彩票")) {
                        title = title.substring(0, title.indexOf("-彩票"));
                    }
                    // Without a given title, the fragment's bar reappears with the trimmed page
                    // title; with one, the given title wins over the page's.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each javascript: URL either defines a function in the page or calls the one
                    // just defined, and each function hides an element found by id or class. A
                    // later definition under a reused name replaces the earlier one, so each call
                    // runs the function loaded just before it. A missing element fails only inside
                    // its own function.
                    String hideFooterJs = "javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}";
                    view.loadUrl(hideFooterJs);
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter2(){var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('m_fuzhi');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    // From here on, shouldOverrideUrlLoading sends other links out; loadFinish
                    // runs before the content state is shown.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state, so failed subresources such
                // as images are ignored. This overload is called only on API 23 and later.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the image block set in loadData is lifted, so images load after
                // the rest of the page.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });


    }

    /**
     * Hook for subclasses, called after a page finishes with a usable title and the JavaScript is
     * queued; it does nothing here.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Hands any download to the system as a VIEW intent for its URL instead of downloading inside
     * the WebView. The other arguments are ignored, and a missing handler gives a toast.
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
                UIUtils.showToast("跳转失败！");
            }
        }
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment; the view binder calls it through
        // a debounced listener.
        getActivity().finish();
    }
}
