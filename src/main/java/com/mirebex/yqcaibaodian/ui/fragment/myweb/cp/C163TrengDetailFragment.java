/*
 * Shows one web page in a WebView inside a fragment, driven by an argument bundle holding the URL,
 * a title and a dimension id. loadData reads those arguments, sets up the title, shifts the
 * WebView up by the dimension, configures WebView settings, loads the URL and calls initListener.
 * The WebViewClient switches the base fragment's state view between loading, content and empty,
 * derives a title from the page title and injects scripts that hide page elements, repeating one
 * of them on a timer. Downloads go to an external viewer. onDestroy cancels the shared timer.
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
public class C163TrengDetailFragment extends BaseFragment {

    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;//当前页面
    private String mUrl;

    /**
     * These keys are written by launch and the constructor and read back in loadData.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";
    boolean isRedirect = false;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    private String webTitle;
    boolean isPageOk = false;
    /**
     * The timer re-runs the hide script for 10 seconds after a page finishes. Each page finish
     * replaces it, and onDestroy cancels it.
     */
    private CountDownTimer mHideTimer;


    /**
     * 从外部开启本页面的方法
     *
     * @param from 启动的Activity
     * @param url  要加载的web地址
     */
    public static void launch(Activity from, String url) {
        // An empty title makes the fragment show its own title bar with the page's title.
        // R.dimen.y1 sets the upward offset.
        Bundle data = new Bundle();
        data.putString(C163TrengDetailFragment.URL, url);
        data.putString(C163TrengDetailFragment.WEB_TITLE, "");
        data.putInt(C163TrengDetailFragment.DIMEN_ID, R.dimen.y1);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, C163TrengDetailFragment.class, data);
    }

    /**
     * The no-arg constructor presets arguments, so a plain instance loads a built-in page with a
     * marker title and the y46 offset.
     */
    public C163TrengDetailFragment() {
        Bundle data = new Bundle();
        data.putString(C163TrengDetailFragment.URL, "https://m.buyiju.com/site/sitemap.html");
        // The literal key equals WEB_TITLE. setNavBarTitle ignores this marker value, so the bar
        // is hidden and the container's title is left untouched.
        data.putString("webTitle", "NewCPWebViewMyFragment");
        data.putInt(C163TrengDetailFragment.DIMEN_ID, R.dimen.y46);
        this.setArguments(data);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; the fragment works on its views directly.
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
        webTitle = getArguments().getString(C163TrengDetailFragment.WEB_TITLE);
        // With an empty title the fragment's own bar stays. Otherwise the bar is hidden and the
        // title goes to the host activity; onPageFinished makes the bar visible again when the
        // title is empty.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The margin is the negative of the dimension, so a 46px dimension gives a top margin
            // of -46 and pulls the WebView up. If DIMEN_ID is absent, getDimension(0) throws, the
            // catch swallows it and the WebView keeps its layout params.
            float offset = 0 - getResources().getDimension(getArguments().getInt(C163TrengDetailFragment.DIMEN_ID, 0));
            layoutParam.setMargins(0, (int) offset, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
        WebSettings mSettings = mWvContent.getSettings();
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The later setCacheMode(LOAD_DEFAULT) call replaces this value.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        mSettings = mWvContent.getSettings();

        mSettings.setDomStorageEnabled(true);

        // 设置Application caches的最大容量

        mSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        String appCacheDir = null;
        // The app-cache path is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            // 设置Application Caches缓存目录
            mSettings.setAppCachePath(appCacheDir);
        }

        // 开启Application Cache功能
        mSettings.setAllowFileAccess(true);

        mSettings.setAppCacheEnabled(true);
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        // Greater than KITKAT means API 21 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // 5.0以上开启混合模式加载
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //先关闭，页面加载完毕再开启
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();  //支持获取手势焦点
        // Below API 19, images start off not loading automatically; onPageFinished turns this on
        // once a page completes.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);   //支持自动加载图片
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());  //设置下载监听
        // mUrl is kept so the reload view below can load the same address again.
        mUrl = getArguments().getString(C163TrengDetailFragment.URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl)); //重新加载

    }

    //设置标题头
    private void setNavBarTitle(String title) {
        // The check uses the field webTitle, not the title parameter. The call does nothing for
        // the marker title or when the host is not a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }


    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //设置处理各种通知，请求事件
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every navigation, including redirects and reloads, puts the state view back into
                // loading.
                mStateView.showLoading();
                CountDownTimer countDownTimer10 = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                    }
                };
                countDownTimer10.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for this one fixed address cancels that navigation, so the
                // current page stays.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                // For any other URL the default returns false and the WebView loads it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The page title is cut at its first hyphen, so "Chart-Site" becomes "Chart". A
                // null title or one of the listed error titles leads to the empty state instead.
                String temp = view.getTitle();
                if (temp != null && temp.contains("-")) {
                    temp = temp.substring(0, temp.indexOf("-"));
                }
                if (temp != null
                        && !temp.startsWith("系统发生错误")
                        && !temp.startsWith("找不到网页")
                        && !temp.startsWith("网页无法打开")
                        && !temp.contains("525: SSL handshake failed")) {
                    // A title such as "X走势图带连线" is cut to "X走势图".
                    if (temp.contains("走势图带连线")) {
                        temp = temp.substring(0, temp.indexOf("带连线"));
                    }
                    String findTitle = temp;
                    // An empty argument title shows the bar with the derived page title. Otherwise
                    // the fixed argument title is used for both the bar text and the host
                    // activity.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(findTitle);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Cancelling the old timer keeps only one repeating hide script running when
                    // pages finish back to back.
                    if (mHideTimer != null) {
                        mHideTimer.cancel();
                    }
                    // Every 500 ms for 10 seconds the script re-hides the first element with that
                    // class, which also covers elements the page adds after load.
                    mHideTimer = new CountDownTimer(10000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-carousel-wrap topHiPos2')[0].style.display='none';}");
                            view.loadUrl("javascript:hideFooter1();");
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    mHideTimer.start();
                    // Each pair redefines hideFooter1 and then calls it, so every call runs the
                    // body defined just before it. If an element is absent, the indexing throws
                    // inside the page's script and the next pair still runs.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('pageHead').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-carousel-wrap topHiPos2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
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
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Content is shown after the scripts are queued, whether or not any element
                    // was found.
                    mStateView.showContent();

                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed subresource leaves the page as it is; only a main-frame failure shows
                // the empty state.
                if (request != null && request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        //创建一个WebChromeClient对象
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress unblocks the network images blocked in loadData.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);//加载完成后开启网络图片加载
                }
            }
        });
    }

    /**
     * 各个页面处理完后的加载完成通知
     */
    protected void loadFinish(WebView webView) {
    }


    //监听下载地址
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only http and https links are handed to an ACTION_VIEW intent; null and other
            // schemes are ignored. If no app handles the intent, the exception is caught and
            // nothing happens.
            if (url == null) {
                return;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps pending ticks from calling loadUrl on the WebView after the
        // fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // The back button closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
