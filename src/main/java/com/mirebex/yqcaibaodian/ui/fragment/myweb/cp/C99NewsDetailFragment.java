/*
 * Shows a web page inside a fragment with its own title bar, back arrow, loading and reload views.
 * loadData reads the URL, title and a dimension resource from the arguments, sets up the title,
 * pulls the WebView up by a negative top margin, configures the WebView settings, starts loading
 * and then installs the page clients through initListener. The WebViewClient moves the inherited
 * state view through loading, empty and content states, picks the shown title from the page or the
 * arguments, and hides several page blocks by injected script. The chrome client lifts the
 * network-image block once progress reaches 100, and downloads are passed to other apps as view
 * intents.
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
import android.os.CountDownTimer;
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
public class C99NewsDetailFragment extends BaseFragment {

    public static final String WEB_TITLE = "webTitle";

    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.layoutReload)
    TextView mTvReload;


    /**
     * Title from the arguments; when it is empty, the page's own title is shown in the fragment's
     * bar, and otherwise it goes to the host nav bar.
     */
    private String webTitle;//WEB標題
    boolean isRedirect = false;
    boolean isPageOk = false;

    private String mUrl;
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Every instance starts with default arguments: a fixed start URL, the sentinel title that
     * setNavBarTitle refuses to forward, and dimen y46 as the WebView's upward offset.
     */
    public C99NewsDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }
    /**
     * Builds a separate argument bundle with the given URL, the title 详情 and dimen y32, and hands
     * it with this class to the container activity to open.
     */
    public  static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "详情");
        bundle.putInt(DIMEN_ID, R.dimen.y32);
        FragmentContainerActivity.getInstance().launch(from, C99NewsDetailFragment.class, bundle);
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
        // The avatar and detail icons and the progress bar are hidden here and are not made
        // visible anywhere else in this class.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);

        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);


        // An empty title keeps the fragment's own bar and leaves its text empty until
        // onPageFinished fills in the page title; a non-empty one hides that bar and passes the
        // title to the host activity instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);


        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Shifts the WebView up by the dimension named in DIMEN_ID; for example, a dimension
            // resolving to 40.0 px gives a top margin of -40. If the key is missing, getInt
            // returns 0, getDimension throws, and the catch leaves the layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        }catch (Exception e){}


        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不加载缓存内容
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);

        /**添加支持视频播放**/
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);

        // 不使用WebView自带的缩放控制
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes for the application cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The cache path is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the no-cache mode set above, so pages load with the default
        // cache policy.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);


        if (Build.VERSION.SDK_INT > 19) {
            // 设置是否支持Http和Https混合显示
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked while the page loads; the chrome client unblocks them when
        // progress reaches 100, so text renders before images are fetched.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Below KitKat, automatic image loading starts off, and onPageFinished switches it on
        // after the first page finishes.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }


        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The URL is kept in mUrl so the reload view can load it again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    private void setNavBarTitle(String title) {
        // Forwards the title to the host only when it is not the constructor's sentinel value and
        // the host is a FragmentContainerActivity; otherwise nothing happens.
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
                // Every page start, including those after links and reloads, switches the state
                // view to loading; onPageFinished or a main-frame error later replaces it.
                mStateView.showLoading();
                new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                    }

                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to that one address and leaves the WebView on
                // the current page; any other URL gets the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Completes the pre-KitKat path, where automatic image loading was switched off in
                // loadData.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps the text before the first underscore, e.g. "Results_Site" becomes
                // "Results".
                if (title != null && title.contains("_")) {
                    title = title.substring(0, title.indexOf("_"));
                }

                // A null title, or one matching these error-page texts, shows the empty state, and
                // the title and block-hiding steps are skipped.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (title.contains("走势图带连线")) {
                        // Cuts the title where 带连线 starts, keeping the part that ends in 走势图.
                        title = title.substring(0, title.indexOf("带连线"));
                    }

                    // Same branching as loadData: with no argument title, the fragment's bar is
                    // made visible with the page title; otherwise the argument title is used.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // 隐藏页面中多余的区块
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_breadcrumbs')[0].style.display='none';}");
                    // Each pair redefines hideFooter1 for one block and calls it at once, so each
                    // definition must stay directly before its call; each call hides only the
                    // first matching element.
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_article_tg')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_article_bottom')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vDaren_recommends_wrap')[0].style.display='none';}");//记者推荐
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod vArticle_comment')[0].style.display='none';}");//精彩评论
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_article_info_via')[0].style.display='none';}");//来源
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Content is shown only on this non-error path.
                    mStateView.showContent();
                }
            }

            //WebView 发生错误时回调该函数, 页面未加载完前都被调用
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload runs only on API 23 and later and may also fire for sub-resources;
                // only a main-frame error shows the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }

            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 加载完成
                if (newProgress == 100) {
                    // Lifts the image block set in loadData once loading completes.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView webView) {
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment; the view binder triggers it from
        // the back arrow.
        getActivity().finish();
    }


    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // The download is handed to whatever app handles ACTION_VIEW for the URL.
            // If no app can handle it, the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
