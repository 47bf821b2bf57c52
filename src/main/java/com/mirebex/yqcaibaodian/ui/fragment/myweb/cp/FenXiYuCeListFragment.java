/*
 * Fragment that shows a web page in a WebView and opens links from it in a separate detail screen.
 * A caller either uses launch to open it in the container activity with a URL and title, or builds
 * it with the URL constructor for embedding. loadData configures the WebView, loads the URL and
 * installs the clients from initListener. The client drives the inherited state view: loading,
 * empty or content. The flag isPageOk, set after the first good page load, decides whether later
 * link clicks stay in this WebView or go elsewhere.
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

@SuppressLint("ValidFragment")
public class FenXiYuCeListFragment extends BaseFragment {

    /**
     * Argument keys shared by both launch paths and the URL constructor, and read back in
     * loadData.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";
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
    private String webTitle;
    private String mUrl;
    /**
     * Stays false until onPageFinished accepts a page; until then shouldOverrideUrlLoading lets
     * the WebView follow every link itself, including redirects during the first load.
     */
    boolean isPageOk = false;

    /**
     * Picks a fixed title by matching the URL against eight lotteryInfo gid patterns, checked in
     * order. For example, a URL containing "lotteryInfo?gid=50" launches with its matching title,
     * while a URL that matches none of the patterns launches nothing.
     */
    public static void launch(Activity from, String url) {
        if (url.contains("lotteryInfo?gid=01")) {
            FenXiYuCeListFragment.launch(from, url, "双色球分析预测");
        } else if (url.contains("lotteryInfo?gid=50")) {
            FenXiYuCeListFragment.launch(from, url, "大乐透分析预测");
        } else if (url.contains("lotteryInfo?gid=70")) {
            FenXiYuCeListFragment.launch(from, url, "足球分析预测");
        } else if (url.contains("lotteryInfo?gid=71")) {
            FenXiYuCeListFragment.launch(from, url, "篮球分析预测");
        } else if (url.contains("lotteryInfo?gid=80")) {
            FenXiYuCeListFragment.launch(from, url, "胜负彩分析预测");
        } else if (url.contains("lotteryInfo?gid=85")) {
            FenXiYuCeListFragment.launch(from, url, "北京单场分析预测");
        } else if (url.contains("lotteryInfo?gid=03")) {
            FenXiYuCeListFragment.launch(from, url, "福彩3D分析预测");
        } else if (url.contains("lotteryInfo?gid=53")) {
            FenXiYuCeListFragment.launch(from, url, "排列三分析预测");
        }
    }

    public static void launch(Activity from, String url, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        // R.dimen.y28 becomes the negative top margin that loadData puts on the WebView.
        bundle.putInt(DIMEN_ID, R.dimen.y28);
        FragmentContainerActivity.getInstance().launch(from, FenXiYuCeListFragment.class, bundle);
    }

    public FenXiYuCeListFragment() {
    }

    /**
     * Used when embedding the fragment directly; the sentinel title "NewCPWebViewMyFragment" makes
     * setNavBarTitle leave the host's navigation bar alone.
     */
    public FenXiYuCeListFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y28);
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

    /**
     * The annotation limits this method to API 21 and up; it shows the page and sets up the reload
     * button.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // An empty title writes it into the page's own title bar. A non-empty one hides that bar
        // and passes the title to the container's navigation bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Shifts the WebView up by the dimension stored under DIMEN_ID. If that id is 0 or
            // missing, getDimension throws and the empty catch keeps the layout's own params.
            layoutParam.setMargins(0, (int) (0- getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Overridden further down by LOAD_DEFAULT, which is the cache mode that takes effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings w = mWvContent.getSettings();
        w.setDomStorageEnabled(true);
        w.setAppCacheMaxSize(1024 * 1024 * 8);
        if(getActivity() != null) {
            String appCachPath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            w.setAppCachePath(appCachPath);
        }
        w.setAllowFileAccess(true);
        w.setAppCacheEnabled(true);
        w.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Only API 21 and above get the mixed-content mode that lets http resources load inside
        // https pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // 5.0以上开启混合模式加载
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, images start switched off and onPageFinished turns them on, so text
        // renders before images.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        // The URL is kept in mUrl because the reload button and shouldOverrideUrlLoading both
        // compare against or reload it.
        mWvContent.loadUrl(mUrl);
        initListener();

        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    private void setNavBarTitle(String webTitle) {
        // The sentinel from the URL constructor suppresses the update, and so does any host
        // activity that is not FragmentContainerActivity.
        if ("NewCPWebViewMyFragment".equals(webTitle)) {
        } else if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(webTitle);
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

                // Returning false lets the WebView load the URL itself, both before the first page
                // succeeds and whenever the link points back to the starting URL.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                // A non-http link, such as a custom app scheme, goes to an ACTION_VIEW intent. If
                // no app can handle it, the exception becomes a "jump failed" toast.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    //判断系统中是否安装了处理该链接的应用
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                    } catch (Exception e) {
                        UIUtils.showToast("跳转失败！");
                    }
                } else {
                    // An http or https link opens in a new detail screen instead of replacing this
                    // list page.
                    FenXiYuCeDetailFragment.launch(getActivity(), url);
                }
                // true tells the WebView not to load the URL itself, since it was handed off
                // above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a title that begins with one of the listed error phrases, or a
                // title contained in the URL counts as a failed load. In that case the empty state
                // shows and isPageOk stays false.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || url.contains(title)
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                // Defines a page function that hides the first element with class 'dgfff'. The
                // next loadUrl calls it, so the definition has to be sent first.
                String funcLeftNavBar = "javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}";
                view.loadUrl(funcLeftNavBar);
                String fucHideLeftNavBar = "javascript:hideFooter1();";
                view.loadUrl(fucHideLeftNavBar);
                // From here on, link clicks are intercepted by shouldOverrideUrlLoading.
                isPageOk = true;
                // A hook with an empty body that subclasses can override to act on the finished
                // WebView.
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main-frame request switches to the empty state; a failed image or
                // script still lets the page show.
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

    protected void loadFinish(WebView webView){

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Hands any download URL to an app that can view it through a browsable ACTION_VIEW intent; if
     * no activity matches, a toast is shown instead.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
