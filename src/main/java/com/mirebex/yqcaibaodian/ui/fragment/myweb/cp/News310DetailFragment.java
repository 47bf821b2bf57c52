/*
 * Shows the web page named in the fragment's arguments, with a header title and in-page cleanup of
 * the loaded article. launch packs the URL, title and a dimension id into a Bundle for
 * FragmentContainerActivity. loadData reads the Bundle, shifts the WebView up by that dimension,
 * configures WebSettings, starts the load and then calls initListener. The WebViewClient drives
 * the progress bar and decides from the page title whether to show the failure view. On success it
 * injects JavaScript that hides parts of the article, then calls the loadFinish hook. webTitle,
 * set in loadData and read in onPageFinished, carries the caller's title between the two.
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
import android.view.KeyEvent;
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
public class News310DetailFragment extends BaseFragment {

    public static final String IS_USE_TITLE_BAR = "isUseTitleBar";
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Holds a dimension resource id; loadData turns that size into a negative top margin for the
     * WebView.
     */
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
    View viewTitleBar;
    @Bind(R.id.lay_load_fail)
    View viewLoadFail;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    WebView mWvContent;

    /**
     * Title from the arguments. When it is null or empty, onPageFinished shows the page's own
     * title instead.
     */
    private String webTitle;

    public static void launch(Activity from, String url) {
        // The empty title makes onPageFinished fall back to the title of the loaded page.
        News310DetailFragment.launch(from, url, "");
    }

    public static void launch(Activity from, String url, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        // R.dimen.y33 sets how far loadData pulls the WebView up.
        bundle.putInt(DIMEN_ID, R.dimen.y33);
        FragmentContainerActivity.getInstance().launch(from, News310DetailFragment.class, bundle);
    }

    /**
     * Android recreates fragments through the no-arg constructor and restores the saved arguments,
     * so all input has to live in the Bundle.
     */
    public News310DetailFragment() {
    }

    /**
     * Puts no WEB_TITLE in the Bundle, so webTitle reads as null and the page's title is shown;
     * the ValidFragment lint suppression covers this non-default constructor.
     */
    public News310DetailFragment(String url, int imenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putInt(DIMEN_ID, imenId);
        setArguments(bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the screen is driven directly by the WebView callbacks.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    private void setNavBarTitle(String title) {
        // Only a FragmentContainerActivity host gets the nav bar title; any other host keeps just
        // the in-layout title.
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        mTvTitle.setText(webTitle);
        setNavBarTitle(webTitle);

        try {
            RelativeLayout.LayoutParams layoutParam =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // For a dimension of 33.6px the margin is (int)(0 - 33.6) = -33, which pulls the view
            // up 33px. A missing DIMEN_ID gives id 0, getDimension throws, and the catch keeps the
            // layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT is set further down, and that later call is the mode in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false); // 不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); //不显示缩放工具
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap for the app cache kept in the private
        // "cache" directory.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            //允许混合内容
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //不阻塞网络图片
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19 images start switched off and onPageFinished turns them on, so text appears
        // before images are fetched.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // 关键代码，使用MyWebViewDownLoadListener
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The url is final so the reload listener below can load it again.
        final String url = getArguments().getString(URL);
        mWvContent.loadUrl(url);

        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The failure view is hidden before the retry; if the retry fails too,
                // onPageFinished shows it again.
                viewLoadFail.setVisibility(View.GONE);
                mWvContent.loadUrl(url);
            }
        });
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start; onPageFinished hides it again.
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true marks the navigation as handled, so links routed through this
                // callback do not open in the WebView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                // Undoes the pre-API-19 setting from loadData once the page is done, so the
                // deferred images now load.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                mPbLoading.setVisibility(View.GONE);
                String title = view.getTitle();
                // Failure is judged only from the title: null, one of three error-page prefixes,
                // or any title contained in the URL. An empty title counts as failure too, because
                // every string contains "".
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title)) {
                    viewLoadFail.setVisibility(View.VISIBLE);
                } else {
                    // A caller-supplied title wins over the page's title; launch(from, url) passes
                    // "", so that case shows the page title.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //去掉[参与竞猜]
                    view.loadUrl("javascript:" +
                            "function hideFooter2(){" +
                            "var pp = document.getElementsByClassName('articleContent')[0].getElementsByTagName('p')[0];" +
                            "var n=pp.innerText.indexOf('【参与竞猜');if(n != -1){pp.innerHTML=pp.innerText.substring(0,n);}" +
                            "}");
                    view.loadUrl("javascript:hideFooter2();");
                    //隐藏开头和末尾的310win字样
                    view.loadUrl("javascript:" +
                            "function hideFooter(){" +
                            "var ps = document.getElementsByClassName('articleContent')[0].getElementsByTagName('p');" +
                            "for(var i=0;i<ps.length;i++){var str=ps[i].innerText;" +
                            "if(str.indexOf('310win')!=-1 || str.indexOf('彩客网')!=-1 || str.indexOf('大神')!=-1|| str.indexOf('点击进入')!=-1){" +
                            "ps[i].style.display='none';}" +
                            "};" +
                            "ps[ps.length-1].getElementsByTagName('img')[0].style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter();");
                    //隐藏310win广告图片
                    view.loadUrl("javascript:" +
                            "function hideFooter1(){" +
                            "var imgs = document.getElementsByTagName('img');" +
                            "for(var i=0;i<imgs.length;i++){" +
                            "if(imgs[i].src.indexOf('AdvPic') != -1){" +
                            "imgs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Reusing the name hideFooter1 replaces the image-hiding function, which has
                    // already run. This version cuts the first aInfo element's text at the source
                    // marker.
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "var vvv = document.getElementsByClassName('aInfo')[0];" +
                            "var n=vvv.innerText.indexOf('来源：彩客网');" +
                            "if(n != -1){vvv.innerHTML=vvv.innerText.substring(0,n);}" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Reached only when the title check passed, after all the cleanup scripts have
                    // been queued.
                    loadFinish(view);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the default handling runs here; the failure view comes from the title check
                // in onPageFinished.
                super.onReceivedError(view, request, error);


            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and drives the bar that onPageStarted showed.
                mPbLoading.setProgress(newProgress);
            }
        });

        // webview上的返回键
        mWvContent.setOnKeyListener(new View.OnKeyListener() { //webview can go back
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of Back is consumed and turned into WebView history
                // navigation. With no history, false lets the host handle Back.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)
                        && mWvContent.canGoBack()) {
                    mWvContent.goBack();
                    return true;
                }

                return false;
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity rather than stepping back through the WebView history.
        getActivity().finish();
    }

    // 处理WebView的下载请求
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The download is handed to another app. If no app handles the URI, the download is
            // ignored.
            Uri uri = Uri.parse(url);
            // ACTION_VIEW with the download URL lets the system choose an app to handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }

    }

    /**
     * Empty hook called after a successful load and the cleanup scripts; it is protected so
     * subclasses can override it.
     */
    protected void loadFinish(WebView webView) {

    }
}
