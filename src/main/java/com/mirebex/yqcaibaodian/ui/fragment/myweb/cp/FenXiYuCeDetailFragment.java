/*
 * Shows a web page in a WebView inside FragmentContainerActivity, taking the URL, an optional
 * title and a dimension resource id from the fragment arguments. loadData configures the WebView,
 * starts the load and calls initListener. The WebViewClient set there toggles the progress bar,
 * treats some page titles as failed loads, and otherwise picks between the supplied title and the
 * page's own. A failure overlay with a reload control reloads the same URL, the back key walks
 * WebView history, and downloads are handed to other apps. Subclasses can hook loadFinish, which
 * runs after each load that passes the failure check.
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
public class FenXiYuCeDetailFragment extends BaseFragment  {
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";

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

    private String webTitle;

    public FenXiYuCeDetailFragment() {
    }

    /**
     * Stores only URL and DIMEN_ID. With WEB_TITLE absent, getString returns null, so the page's
     * own title is shown after loading.
     */
    public FenXiYuCeDetailFragment(String url, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putInt(DIMEN_ID, dimenId);
        setArguments(bundle);
    }

    /**
     * Passes an empty title so the page title is used, and dimenId 0, which leaves the WebView
     * margin unchanged (see loadData).
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, 0);
        FragmentContainerActivity.getInstance().launch(from, FenXiYuCeDetailFragment.class, bundle);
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
     * Copies the title into the host activity's bar only when the host is
     * FragmentContainerActivity. Otherwise only mTvTitle shows it.
     */
    private void setNavBarTitle(String title) {
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        mTvTitle.setText(webTitle);
        setNavBarTitle(webTitle);
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1, -1);
            // Pulls the WebView up by the given dimension through a negative top margin, so a
            // dimension of 56px becomes a top margin of -56. Resource id 0 is not a valid
            // resource, so getDimension throws and the catch keeps the layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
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
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8388608 bytes, an 8 MB app cache kept in the app-private "cache"
        // directory.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = getActivity()
                .getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE set above, so default caching applies.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The mixed-content setting exists from Lollipop, which the greater-than-KITKAT check
        // matches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Before KitKat, images stay off during the load and onPageFinished turns them on, so text
        // renders first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // 加载需要显示的网页
        String url = getArguments().getString(URL);
        mWvContent.loadUrl(url);
        initListener();
        // Hides the failure overlay and requests the same URL again. onPageFinished shows the
        // overlay again if this load also fails.
        mTvReload.setOnClickListener(view -> {
            viewLoadFail.setVisibility(View.GONE);
            mWvContent.loadUrl(url);
        });
    }

    @Override
    public void initListener() {
        // 支持Javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        // 设置Web视图
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets WebView follow links and redirects in the page itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Completes the deferred image loading that loadData set up before KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                mPbLoading.setVisibility(View.GONE);
                String title = view.getTitle();
                // A null title, one of three known error-page titles, or a title found inside the
                // URL counts as failure. An empty title also fails, since every URL contains "".
                // The overlay is shown, and both the title update and loadFinish are skipped.
                if (null == title || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title)) {
                    viewLoadFail.setVisibility(View.VISIBLE);
                    return;
                }
                // A non-empty title from the arguments takes precedence over the page title.
                if (TextUtils.isEmpty(webTitle)) {
                    mTvTitle.setText(title);
                    setNavBarTitle(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // Defines, then calls, a script that hides the element with id userOpsBtn. The
                // order matters because the call needs the function to exist first.
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('userOpsBtn').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");

                loadFinish(view);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        // 设置网页加载的进度条UI界面
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and feeds the bar while onPageStarted and
                // onPageFinished control its visibility.
                mPbLoading.setProgress(newProgress);
            }
        });

        // 回退
        mWvContent.setOnKeyListener((v, keyCode, event) -> {//keycode为4的是安卓返回键的值
            // Consumes only the key-down of Back while history exists. Key-up, other keys and Back
            // with no history return false, so the event passes on to the activity.
            boolean isRet = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {//表示按返回键
                    mWvContent.goBack();   //后退
                    isRet = true;
                }
            }
            return isRet;
        });
    }

    /**
     * Empty hook that runs only after a load passes the failure check. Subclasses override it to
     * act on the loaded page.
     */
    protected void loadFinish(WebView webView) {
        //todo 需要时重写该方法
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // Closes the whole host activity rather than going back within the page or popping the
        // fragment.
        getActivity().finish();
    }

    /**
     * Hands downloads to other apps instead of fetching them in the WebView. Only the URL is used;
     * the other arguments are ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Hands the download URL to another app. If no app handles it, the download is ignored.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
