/*
 * Shows a web page in a WebView inside a fragment, taking the URL, a title and a dimension
 * resource from the argument bundle. loadData reads those arguments, configures the WebView and
 * loads the page. initListener then installs clients that switch mStateView between loading, empty
 * and content, and that inject scripts hiding page elements. Once the first page has finished,
 * they also route further link clicks to LianSaiDetailFragment or to external apps.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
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
 * The lint suppression covers the argument-taking constructor. The framework recreates a fragment
 * through the no-arg one, and both constructors keep their values in the argument bundle.
 */
@SuppressLint("ValidFragment")
public class LianSaiMyFragment extends BaseFragment {
    /**
     * Keys in the argument bundle that loadData reads.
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
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    /**
     * URL loaded at start and by the reload control; shouldOverrideUrlLoading compares clicked
     * URLs against it.
     */
    private String mUrl;
    private String webTitle;

    boolean isRedirect = false;
    /**
     * Set after the first page finishes with a usable title and never cleared; until then every
     * navigation stays inside this WebView.
     */
    boolean isPageOk = false;

    /**
     * Always stores the placeholder title NewCPWebViewMyFragment, which setNavBarTitle refuses to
     * push to the host, and the dimension y70 used for the negative top margin.
     */
    public LianSaiMyFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y70);
        setArguments(bundle);
    }

    public LianSaiMyFragment() {
        this("http://m.sporttery.cn/wap/dtc/fb_league_hot.html");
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
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // shift the web content up by the configured dimension
        try {
            // Pulls the WebView up by the dimension's size: if the resource resolves to 70 px, the
            // top margin becomes -70 and the page's top 70 px are hidden. A missing or zero
            // resource id throws, the exception is swallowed, and the layout's own parameters
            // stay.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(
                    0,
                    (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))),
                    0,
                    0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ignored) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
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

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);

        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE set above, so normal cache rules are the mode in effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Network images stay blocked until the chrome client sees progress 100. Below KitKat,
        // automatic image loading is also off until onPageFinished turns it on, so text renders
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //给webview设置DownloadListener
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // Reloads the start URL, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }


    /**
     * Forwards a title only when the host is a FragmentContainerActivity and webTitle is not the
     * placeholder; the check uses webTitle, not the title argument.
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

            //页面开始加载掉用
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, including navigations kept inside this WebView.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret;
                // Returning false lets the WebView load the URL itself; that happens for the start
                // URL and for every link before the first page has finished. Later http(s) links
                // open in LianSaiDetailFragment with dimension y60, and other schemes go to an
                // external app.
                if (!isPageOk || url.equals(mUrl)) {
                    ret = false;
                } else {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        LianSaiDetailFragment.launch(getActivity(), url, null, R.dimen.y60);
                        // Defines and then calls a script that hides every element of class mask
                        // on the current page.
                        view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('mask');var length=xgwz.length;for(var i=0;i<length;i++){xgwz[i].style.display='none'}}");
                        view.loadUrl("javascript:hideFooter4();");
                    } else {
                        try {
                            // setComponent(null) leaves the choice of target to intent resolution;
                            // any failure to start shows a toast instead of crashing.
                            Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A missing title, a title starting with one of these error-page prefixes, or a
                // title contained in the URL counts as a failed page: the empty state is shown and
                // isPageOk is left unchanged.
                if (title == null
                        || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || url.contains(title)) {
                    mStateView.showEmpty();
                    return;
                }

                // An explicit webTitle takes precedence over the page's own title.
                if (TextUtils.isEmpty(webTitle)) {
                    mTvTitle.setText(title);
                    setNavBarTitle(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // Each pair defines a script and then calls it to hide footer, notice and other
                // elements by id or class; the definition must load before the call.
                view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                view.loadUrl("javascript:hideFooter();");
                view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");


                // From here on, shouldOverrideUrlLoading diverts clicked links.
                isPageOk = true;
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state; failing sub-resources such
                // as images are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // unblock images once the page has fully loaded
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook called after each successful page finish, before the content is shown; an
     * overriding class can act on the loaded page here.
     */
    protected void loadFinish(WebView webView) {
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // Finishes the whole host activity rather than just removing the fragment.
        getActivity().finish();
    }


    //mWvContent.setDownloadListener()需要这个实现接口
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Hands any download URL to an external app through ACTION_VIEW; only
         * ActivityNotFoundException is caught, and it shows a toast.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }


}
