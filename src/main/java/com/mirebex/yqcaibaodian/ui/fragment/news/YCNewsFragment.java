/*
 * Hosts a WebView that shows a fixed news page. The no-arg constructor or launch supplies the URL,
 * title and dimension-id arguments. loadData reads them, sets up the title bar, top margin and
 * WebView settings, loads the page and then calls initListener, whose WebViewClient moves the
 * shared state view between loading, empty and content. isPageOk is set only after a page finishes
 * with a usable title, and it decides whether later link clicks stay in this WebView or leave it.
 * Downloads and non-http links go to external apps through ACTION_VIEW intents.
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
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class YCNewsFragment extends BaseFragment {

    @Bind(R.id.wv_content) protected WebView mWvContent;
    @Bind(R.id.iv_back) ImageView mIvBack;
    @Bind(R.id.iv_avatar) ImageView mIvAvatar;
    @Bind(R.id.iv_detail) ImageView mIvDetail;
    @Bind(R.id.tv_author) TextView mTvTitle;
    @Bind(R.id.lay_title_bar) protected View viewTitleBar;
    @Bind(R.id.layoutReload) TextView mTvReload;
    @Bind(R.id.pb_loading) ProgressBar mPbLoading;

    /**
     * Argument keys read back in loadData. DIMEN_ID holds a dimension resource id whose size
     * becomes a negative top margin.
     */
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";


    private String mUrl;
    private String webTitle;
    /**
     * Stays false until onPageFinished sees a usable title. While it is false, every navigation is
     * kept inside the WebView.
     */
    boolean isPageOk = false;

    @Override protected BasePresenter createPresenter() {
        return null;
    }

    @Override protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * An empty or null title selects the container without a title bar; any other title goes to
     * the default container.
     */
    public static void launch(Activity from , String webTitle){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://m.news-portal.example/event/zixunrevision/zxIndex/index.html");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, 0);
        if(TextUtils.isEmpty(webTitle)){
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from , YCNewsFragment.class,bundle);
        }else {
            FragmentContainerActivity.getInstance().launch(from , YCNewsFragment.class,bundle);
        }
    }

    /**
     * Presets the arguments so the fragment works without a caller's bundle. The placeholder title
     * set here is the one value setNavBarTitle refuses to pass to the host.
     */
    public YCNewsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://m.news-portal.example/event/zixunrevision/zxIndex/index.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, 0);
        setArguments(bundle);
    }

    /**
     * Needs Lollipop because onReceivedError below uses WebResourceRequest. loadUrl is issued
     * before initListener attaches the WebViewClient within this same call.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title, the in-page bar stays and shows the empty text. With a real title,
        // the in-page bar is hidden and the title goes to the host's navigation bar instead.
        if(TextUtils.isEmpty(webTitle)){
            mTvTitle.setText(webTitle);
        }else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // With the default dimenId of 0, getDimension has no resource to read and throws, and the
        // empty catch leaves the WebView's layout params unchanged. A real id sized 48dp gives a
        // -48dp top margin, shifting the WebView up by that height.
        try {
            int dimenId = getArguments().getInt(DIMEN_ID, 0);
            int dimenHeight = (int) (0 - getResources().getDimension(dimenId));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            lp.setMargins(0, dimenHeight, 0, 0);
            mWvContent.setLayoutParams(lp);
        } catch (Exception e) {
        }


        mWvContent.getSettings().setJavaScriptEnabled(true); // 启用JS
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//设置滚动条在WebView内侧显示
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");

        // The LOAD_DEFAULT set further down overrides this LOAD_NO_CACHE, so only the later mode
        // takes effect.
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
        webseting.setDomStorageEnabled(true);//缓存

        // 8 * 1024 * 1024 = 8,388,608 bytes for the app cache, stored in the app-private cache
        // directory when an activity is attached.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多可以有8M
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);//设置缓存路径


        }
        webseting.setAllowFileAccess(false);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据。


        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, images start off and are switched on in onPageFinished, so text renders
        // before images are fetched.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);//支持自动加载图片
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl is kept so the reload button and shouldOverrideUrlLoading can use the page first
        // loaded.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * Passes titles only to a FragmentContainerActivity host, and never passes the constructor's
     * placeholder title.
     */
    private void setNavBarTitle(String webTitle){
        if( !"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(webTitle);
        }
    }


    @Override public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true); // 启用JS
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first good page, and for the start URL itself, navigation stays in
                // this WebView, so redirects during the initial load are not sent elsewhere.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }

                // Any scheme other than http(s) goes to whichever app handles it as a browsable
                // ACTION_VIEW, and any failure to start one shows a toast. Web links open in a
                // separate WebViewActivity with a fixed detail title.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        YCNewsFragment.this.startActivity(in);
                    } catch (Exception e) {
                       UIUtils.showToast("跳转失败！");
                    }

                } else {
                    WebViewActivity.launch(getActivity() , url, "详情");
                }
                // Returning true keeps this WebView on its current page in both branches.
                return true;
            }

            @Override public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                // A null title, or one that starts with the listed error-page phrases or contains
                // the SSL handshake failure text, counts as a failed load and shows the empty
                // state. In that case isPageOk is left as it was.
                String title = view.getTitle();
                if (title == null || (title.startsWith("系统发生错误") || title.startsWith(
                        "找不到网页") ||  title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed"))) {
                    mStateView.showEmpty();
                } else {
                    if(TextUtils.isEmpty(webTitle)){
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Defines a script function in the loaded page and then calls it, before the
                    // page is marked usable.
                    view.loadUrl("javascript:function hideFootera(){aaaaaaaaaaaa}");
                    view.loadUrl("javascript:hideFootera();");
                    isPageOk = true;
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the empty state; failing sub-resources leave the
                // page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    protected void loadFinish(WebView webView) {

    }

    /**
     * Hands the download URL to an external app through a browsable ACTION_VIEW intent instead of
     * downloading in-app. setComponent(null) leaves the target to intent resolution, and a missing
     * handler shows a toast.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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


    /**
     * Bound to the back icon by the view binder. It finishes the whole host activity rather than
     * only this fragment.
     */
    @OnClick(R.id.iv_back) public void onViewClicked() {
        getActivity().finish();
    }
}
