/*
 * Shows one fixed web page in a WebView inside a fragment and sends later link taps elsewhere. The
 * arguments carry the URL, a title and a dimension resource. loadData reads them, shifts the
 * WebView up with a negative top margin, configures the settings and loads the page, and
 * initListener then installs the clients. The WebViewClient drives the base class's state view
 * through loading, empty and content, and sets isPageOk once a page finishes with an acceptable
 * title. From then on, taps on http(s) links open a detail fragment and any other scheme goes to
 * an external ACTION_VIEW intent, while network images stay blocked until progress reaches 100.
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
public class ShengXiaoYunChengFragment extends BaseFragment {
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
     * Title from the arguments. When it is empty, onPageFinished shows the page's own title
     * instead.
     */
    private String webTitle;
    /**
     * The URL that is loaded first and by the reload button; navigation to exactly this string
     * always stays inside the WebView.
     */
    private String mUrl;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Key for a dimension resource id whose value becomes a negative top margin on the WebView.
     */
    public static final String DIMEN_ID = "dimenId";
    boolean isRedirect = false;
    /**
     * Stays false until onPageFinished accepts a page, and while it is false every navigation,
     * redirects included, loads in place.
     */
    boolean isPageOk = false;

    /**
     * Default arguments for when the fragment is created without a bundle: the URL, the marker
     * title that setNavBarTitle ignores, and the small y1 offset.
     */
    public ShengXiaoYunChengFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://cpa.partner-site.example/2019/wap/?sellid=YOUR_SELL_ID");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * An empty title selects the container variant without a title bar, otherwise the default
     * container is used. Either way the bundle carries the larger y46 offset.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://cpa.partner-site.example/2019/wap/?sellid=YOUR_SELL_ID");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ShengXiaoYunChengFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ShengXiaoYunChengFragment.class, bundle);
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // A non-empty title hides the fragment's own title bar and is sent to the container's nav
        // bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            // -1 is MATCH_PARENT for both sizes. The top margin is the negated dimension, so a
            // dimension of 46px gives -46 and pulls the page up by 46px. getDimension(0) throws
            // for a missing id, and the catch then leaves the layout params unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1, -1);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This cache mode is replaced further down by LOAD_DEFAULT, which is the mode actually in
        // effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // This is the same settings object as above. The application cache goes into the app's
        // private "cache" directory, and setting that path is skipped when the fragment has no
        // activity.
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(false);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {//兼容5.0的
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 先阻止网络图片加载，进度到100后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // On API 19 and up images load automatically. Below that they start off and onPageFinished
        // switches them on, so text renders first.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads are not handled inside the WebView; see MyWebViewDownLoadListener.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // Reload always goes back to the starting URL, not to whichever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * The check reads the field webTitle, not the parameter. It skips the constructor's marker
     * title and does nothing unless the host is a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //设置不用系统浏览器打开,直接显示在当前Webview ，监听网页的加载。网页上的所有加载都经过这个方法。
        mWvContent.setWebViewClient(new WebViewClient() {
            //开始加载页面
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including each navigation kept in this WebView, switches the
                // shared state view to loading.
                mStateView.showLoading();
                new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isPageOk || (url.equals(mUrl))) {
                    return false;
                } else if ((url.startsWith("http") || url.startsWith("https"))) {
                    ShengXiaoYunChengDetailFragment.launch(getActivity(), url);
                } else {
                    try {
                        // Adding BROWSABLE and clearing the component and selector limits the
                        // intent to activities that accept browsable links. If no such activity
                        // exists the link is dropped.
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                    } catch (Exception e) {
                    }
                }
                // True tells the WebView not to load the URL, since it was handed off.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on for the pre-19 path, where loadData switched it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one matching a known error-page phrase or the SSL handshake
                // failure text, counts as a failed load. The empty state is shown and isPageOk
                // keeps its value, so if no page has succeeded yet, links still load in place.
                if (title == null || title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // Cuts the title at the marker, so "X走势图带连线" becomes "X走势图".
                if (title.contains("走势图带连线")) {
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // With no title in the arguments, the bar is shown again and filled with the
                // page's title; otherwise the argument title is used.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                // Each pair defines hideFooter1 and then calls it, and every pair redefines the
                // name, so each call runs the definition just before it. If the page has no
                // element with that class, [0] is undefined and only that script fails.
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('mainNav')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iFocus')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('sTools')[0].style.display='none';}");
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

                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");
                // Set only after the title check passes. From here on, taps on other links leave
                // this WebView.
                isPageOk = true;
                loadFinish(view);
                mStateView.showContent();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the empty state; a failing sub-resource such as an
                // image leaves the page visible.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Hook for subclasses, called with the finished view just before the content state is shown.
     * It does nothing here.
     */
    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands each download URL to whatever app handles ACTION_VIEW for it. If none exists, the
     * download is silently dropped.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
