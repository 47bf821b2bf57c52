/*
 * Shows the page at a given URL inside a WebView that fills the screen, and can pull the WebView
 * up by a dimension so the top of the page is hidden. launch packs the URL, title and dimension id
 * into arguments and opens the fragment in a container activity. loadData reads those arguments,
 * configures the WebView, starts the load and calls initListener. The client installed there
 * drives the loading, content and empty states and injects scripts that hide parts of each
 * finished page. After the first good page it also keeps later links from navigating, sending
 * trend links to another fragment.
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

@SuppressLint("ValidFragment")
public class CjcpFilterToolFragment extends BaseFragment {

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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Holds a dimension resource id, not a pixel value; it is resolved in loadData.
     */
    public static final String DIMEN_ID = "dimenId";

    private String mUrl;
    private String webTitle;


    public CjcpFilterToolFragment() {

    }

    /**
     * Stores the fixed title "NewCPWebViewMyFragment", which setNavBarTitle treats as a marker and
     * never passes to the navigation bar.
     */
    public CjcpFilterToolFragment(String url, int dimenId) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, dimenId);
        setArguments(args);
    }

    public static void launch(Activity from, String url) {
        launch(from, url, 0);
    }

    public static void launch(Activity from, String url, int dimenId) {
        launch(from, url, null, dimenId);
    }

    /**
     * A null or empty title picks the container variant with no title bar; any other title uses
     * the default container, whose navigation bar later receives this title.
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, webTitle);
        args.putInt(DIMEN_ID, dimenId);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, CjcpFilterToolFragment.class, args);
        } else {
            FragmentContainerActivity.getInstance().launch(from, CjcpFilterToolFragment.class, args);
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // The title bar view is shown when no title was passed, and hidden when a title is passed,
        // because that title then goes to the host's navigation bar.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Resolves the dimension and uses it as a negative top margin. If it resolves to 56.0 px,
        // y becomes -56 and the WebView starts 56 px above its parent, hiding that strip of the
        // page. With the default dimenId of 0 the lookup throws, the exception is swallowed, and
        // the layout params from the XML stay.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            float y = 0;
            y = y - (getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)));
            layoutParam.setMargins(0, (int) y, 0, 0);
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

        // The same settings object is configured again here; a later call to a setter replaces the
        // value set above.
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // Caps the app cache at 8 * 1024 * 1024 = 8388608 bytes (8 MiB).
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        // The cache path is set only while the fragment is attached; otherwise the WebView keeps
        // its own default path.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // Replaces the LOAD_NO_CACHE set earlier, so pages are loaded with normal cache rules.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19 images start switched off and are turned on in onPageFinished, so text can
        // render before images load.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //设置下载
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl is kept because the reload button and shouldOverrideUrlLoading both compare against
        // or reload this starting URL.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always returns to the starting URL, not to whatever page is currently shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });

    }

    /**
     * The check uses the webTitle field, not the title parameter. While the marker title from the
     * constructor is set, even page titles from onPageFinished never reach the navigation bar.
     * Hosts other than FragmentContainerActivity are skipped.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    boolean isRedirect = false;
    /**
     * Stays false until the first page passes the title checks in onPageFinished; from then on
     * shouldOverrideUrlLoading takes over navigation.
     */
    boolean isPageOk = false;

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, redirects included, switches the shared state view to loading;
                // onPageFinished or onReceivedError must move it out again.
                mStateView.showLoading();
            }

            // Until the first page has loaded (redirects included), and for the starting URL,
            // pages load inside this view; after that every other URL is consumed. For web
            // links the view also steps back in history, and trend-chart links under
            // m.cjcp.com.cn/zst open in CjcpTrendDetailFragment. Other schemes are dropped with no
            // action.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                if (isPageOk && !url.equals(mUrl)) {
                    ret = true;
                    if (url.startsWith("http") || url.startsWith("https")) {
                        view.goBack();
                        if (url.contains("m.cjcp.com.cn/zst")) {
                            CjcpTrendDetailFragment.launch(getActivity(), url, R.dimen.y56);
                        }
                    }
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on image loading that was held back below API 19; on newer devices it is
                // already on and nothing changes.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title != null && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")
                        && !url.contains(title)) {
                    // Without a passed title the page's own title is shown; with one, the passed
                    // title wins over every page title.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    //隐藏底部导航
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    view.loadUrl("javascript:function hideFooter7(){var xgwz = document.getElementById('m_fuzhi');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");

                    // Replaces window.alert so that a page alert only adds and removes a hidden
                    // iframe and no dialog appears.
                    view.loadUrl("javascript:window.alert = function(name){" +
                            "var iframe = document.createElement(\"IFRAME\");" +
                            "iframe.style.display=\"none\";" +
                            "iframe.setAttribute(\"src\", 'data:text/plain,');" +
                            "document.documentElement.appendChild(iframe);" +
                            "iframe.parentNode.removeChild(iframe);" +
                            "}");

                    // 'footer' and notice_box are checked first, so a missing one does not stop the
                    // hides after it in this function.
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
                    // Set only after the first good page, so redirects before it still load inside
                    // the view.
                    isPageOk = true;
                    // Hook for subclasses, run after the hiding scripts and before the content
                    // state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    // A rejected title leaves the empty state on screen instead of the content.
                    mStateView.showEmpty();
                }
            }

            // This is called for any failed request of the page; only a failed main document
            // shows the empty state.
            // Between this and onPageFinished, whichever state is set last stays on screen.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req,
                                        WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                if (req.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        // Progress updates are ignored; the progress bar stays hidden as set in loadData.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Empty here; subclasses override it to act on the finished page.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * 下载时交给外部应用打开链接
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Hands the download URL to any app that handles ACTION_VIEW. If no such app is installed,
         * the download is ignored.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

}
