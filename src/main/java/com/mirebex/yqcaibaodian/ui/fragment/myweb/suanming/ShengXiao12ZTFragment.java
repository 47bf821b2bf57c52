/*
 * Shows a fixed mobile web page in a WebView inside a container activity, hides parts of that page
 * and steers navigation away from it. launch or the no-argument constructor supplies the
 * arguments: the address, a title and an offset dimension. loadData reads them, configures the
 * WebView, shifts it upward by the dimension, loads the address and then calls initListener to
 * install the clients. The WebViewClient shares isPageOk and mHideTimer with the rest of the
 * fragment. Each page start runs a timer of hiding scripts, and the first good finish sets
 * isPageOk so later links open elsewhere. onDestroy stops the timer.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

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
public class ShengXiao12ZTFragment extends BaseFragment {
    /**
     * Argument keys read back by loadData; DIMEN_ID holds a dimension resource id, not a pixel
     * value.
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
     * The starting address: shouldOverrideUrlLoading compares each navigation against it, and the
     * reload button loads it again.
     */
    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Set by the first page finish whose title passes the error checks and never cleared
     * afterwards, so link interception stays on from then on.
     */
    boolean isPageOk = false;
    /**
     * Timer from the latest onPageStarted, kept so the next page start or onDestroy can cancel it.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments for when the fragment is created without launch. The marker title stored
     * here is the one setNavBarTitle skips, and the offset dimension differs from the one launch
     * uses.
     */
    public ShengXiao12ZTFragment() {
        super();
        Bundle args = new Bundle();
        args.putString(URL, "https://m.meiguoshenpo.com/zhuanti/shengxiao/");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y55);
        setArguments(args);
    }

    /**
     * Packs the same address with the caller's title and the y46 offset. A null or empty title
     * selects the NoTitleBar container style; any other title uses the default container.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle args = new Bundle();
        args.putString(URL, "https://m.meiguoshenpo.com/zhuanti/shengxiao/");
        args.putString(WEB_TITLE, webTitle);
        args.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ShengXiao12ZTFragment.class, args);

        } else {
            FragmentContainerActivity.getInstance().launch(from, ShengXiao12ZTFragment.class, args);
        }
    }

    /**
     * No presenter; all loading and navigation work happens inside this fragment.
     */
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
        Bundle bundle = getArguments();
        webTitle = bundle.getString(WEB_TITLE);
        // An empty title keeps the fragment's own title bar, whose text onPageFinished fills
        // later. A non-empty title hides that bar and passes the title to the container's
        // navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            android.widget.RelativeLayout.LayoutParams layoutParam = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the dimension: a dimension resolving to 55px gives
            // a margin of -55, pulling the page up so its top band is off screen. If DIMEN_ID is
            // missing, the default 0 is not a valid resource, getDimension throws, and the catch
            // keeps the WebView's original layout.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);//定位坐标 left(x), top(y), right, bottom
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        // 支持javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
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
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，我设的是8M
        if (getActivity() != null) {
            // The cache path is set only while the fragment is attached, since getActivity returns
            // null otherwise.
            String appCacheDir = this.getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);

        }

        webseting.setAllowFileAccess(true);//设置可以访问文件
        webseting.setAppCacheEnabled(true);//设置允许缓存
        // This LOAD_DEFAULT replaces the LOAD_NO_CACHE set earlier, so the cache is used when its
        // entries are still valid.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until the chrome client reports progress 100, so the text
        // shows first.
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();

        // Below API 19 automatic image loading starts off, and onPageFinished turns it on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are handed to another app rather than saved here.
        mWvContent.setDownloadListener(new ShengXiao12ZTFragment.MyWebViewDownLoadListener());
        //加载需要显示的网页

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always returns to the starting address, not to the page that failed.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // Skips the marker title from the no-argument constructor, and forwards a title only when
        // the host is a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);//开启js的支持
        // 给WebView设置加载的监听
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading state stays until onPageFinished or a main-frame error replaces it.
                mStateView.showLoading();
                // Cancelling the old timer leaves only one set of scripts running per page start.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // 加载期间反复隐藏页面中的页脚和导航元素
                CountDownTimer countDownTimer = new CountDownTimer(30 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                mHideTimer = countDownTimer;
                countDownTimer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before isPageOk is set, or when the target equals mUrl, this returns false and
                // the WebView follows the link itself, so redirects during the first load
                // complete.
                boolean isShould = false;
                //页面加载完成后，url不一样的做自己的处理。不让其做跳转
                if (isPageOk && !url.equals(mUrl)) {
                    // Web links open a detail screen with the new address, except the site's root
                    // address, which is dropped. Either way, returning true keeps the WebView on
                    // the current page.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (!url.equals("https://m.meiguoshenpo.com/")) {
                            ShengXiao12ZTDetailFragment.launch(getActivity(), url);
                        }
                    } else {
                        try {
                            // Other schemes go to whatever app handles them. Clearing the
                            // component and selector stops the intent from pointing at a specific
                            // component, and the catch covers the case where no app handles it.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        }
                    }
                    isShould = true;
                }

                return isShould;
            }

            @Override
            public void onPageFinished(WebView view, String url) {//在页面加载完成之后进行请求
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, one starting with a known error-page prefix, or one containing the
                // SSL handshake text counts as a failure and shows the empty state.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    // Cuts the title just before the marker, so a title like "ABC走势图带连线" becomes
                    // "ABC走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no title passed in, the page's own title fills the fragment's title
                    // bar, which is made visible; otherwise the passed title is applied again.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Runs the hiding scripts once immediately instead of waiting for the next
                    // timer tick.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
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
                    // isPageOk is set before loadFinish, so an override of that hook already sees
                    // link interception switched on.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also fires for failed subresources, so only a main-frame failure
                // replaces the page with the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The first time progress reaches 100, the image block set in loadData is lifted;
                // later 100s repeat the same call.
                if (newProgress == 100)
                    mWvContent.getSettings().setBlockNetworkImage(false);
            }
        });
    }

    /**
     * Opens the address of any download the page starts with ACTION_VIEW; if no app can handle it,
     * the exception is dropped and nothing happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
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


    /**
     * Empty hook called after a page passes the error checks; subclasses may override it to act on
     * the loaded WebView.
     */
    protected void loadFinish(WebView webView) {
    }

    @Override
    public void onDestroy() {
        // Stops the ticks so no more scripts go to the WebView once the fragment is gone.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * The back button closes the whole host activity, not just this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
