/*
 * Shows a single web page in a WebView and reshapes it with injected scripts once it loads. The
 * constructor stores a URL, a title marker and a dimension in the arguments. loadData reads them
 * back, sets up the title bar and the WebView settings, starts the load and calls initListener.
 * The WebViewClient from initListener moves mStateView through its loading, empty and content
 * states and hides parts of each accepted page. It also sets isPageOk, after which taps on other
 * http links open CPWebViewActivity instead of loading in place, while other schemes and downloads
 * go to an external ACTION_VIEW intent.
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
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class JCBiFenFragment extends BaseFragment {

    /**
     * Argument keys shared by the constructor and loadData.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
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
     * Read from the arguments in loadData; the reload tap and shouldOverrideUrlLoading also use it
     * to tell the start page from other links.
     */
    private String mUrl;
    private String webTitle;

    boolean isRedirect = false;
    /**
     * Stays false until a page with an accepted title finishes loading; until then every
     * navigation stays in this WebView.
     */
    boolean isPageOk = false;

    /**
     * The arguments are filled here, so they hold these three values unless replaced later. The
     * title value is a marker that setNavBarTitle checks, so it is never pushed to the host's nav
     * bar.
     */
    public JCBiFenFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://m.sporttery.cn/wap/fb_match_list.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With the default arguments, webTitle is the non-empty marker, so the else branch runs:
        // the in-page bar is hidden and setNavBarTitle skips the marker.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        /**支持js**/
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        // 设置编码格式
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        /*不使用缓存*/
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);

        //扩大比例的缩放
        mWvContent.getSettings().setUseWideViewPort(true);
        // 告诉WebView启用插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // This is the same settings object as above. The LOAD_DEFAULT cache mode set below
        // replaces the earlier LOAD_NO_CACHE because it is set later. The cache cap is 1024*1024*8
        // = 8,388,608 bytes.
        WebSettings webseting = mWvContent.getSettings();
        // 开启DOM storage API 功能
        webseting.setDomStorageEnabled(true);
        //开启 application Cache功能
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // getActivity is null when the fragment is detached; the cache path is then left unset.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        //根据cache-control获取数据。
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            // Lets a page loaded over https still load http resources.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        /**
         * 是否阻塞加载网络图片  协议http or https
         */
        mWvContent.getSettings().setBlockNetworkImage(false);

        mWvContent.requestFocusFromTouch();

        /**
         * 对WebView进行配置和初始化
         */
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        // Loading happens asynchronously; initListener installs the clients that react to it.
        mWvContent.loadUrl(mUrl);

        initListener();
        // Reload always returns to the starting URL, not to the page currently shown.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));

    }

    /**
     * The check is made against the field webTitle, not the argument. When webTitle is the marker,
     * even a real page title passed in is skipped. Hosts other than FragmentContainerActivity are
     * never updated.
     */
    private void setNavBarTitle(String string) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(string);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, including in-place link loads, shows the loading state.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. That happens for every URL
                // before the first accepted page, and for the start URL at any time.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                } else {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        CPWebViewActivity.launch(getActivity(), url, "对阵详情",R.dimen.y30);

                        // Defines a script that hides every element with class mask on the current
                        // page, then calls it.
                        view.loadUrl("javascript:function hideFooter4(){" +
                                "var xgwz = document.getElementsByClassName('mask');" +
                                "var length=xgwz.length;" +
                                "for(var i=0;i<length;i++){" +
                                "xgwz[i].style.display='none'" +
                                "}}");

                        view.loadUrl("javascript:hideFooter4();");

                    } else {
                        // Non-http schemes go to an external app. Clearing the component and
                        // selector leaves the system to resolve the intent from the URI alone, and
                        // any failure shows a toast.
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }

                    }
                    // True tells the WebView not to load this URL itself.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                // Turns image loading back on for the pre-19 case, where it was left off in
                // loadData.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = webView.getTitle();
                // A null title, a known error-page prefix, or a title found inside the URL all
                // count as a failed page. For example, a url ending in fb_match_list.html with the
                // title "fb_match_list.html" shows the empty state.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || url.contains(title)
                        ) {
                    mStateView.showEmpty();

                } else {
                    // An empty argument title lets the page's own title fill the text view and nav
                    // bar. Otherwise the argument title wins.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each script is defined first and then invoked by a second loadUrl, so the
                    // definition must come first. Each call runs separately, so an error thrown by
                    // one function, such as a missing element, does not stop the calls after it.
                    webView.loadUrl("javascript:function hideFooter(){" +
                            "var footer = document.getElementById('footer');" +
                            "if(footer){footer.style.display='none';}" +

                            "var notice = document.getElementById('notice_box');" +
                            "if(notice){notice.style.display='none';}" +
                            "" +
                            "var kj = document.getElementsByClassName('tzds_game')[0];" +
                            "kj.style.display='none';"
                            + "}");
                    webView.loadUrl("javascript:hideFooter();");

                    webView.loadUrl("javascript:function hideFooter1(){" +
                            "var dgfff = document.getElementsByClassName('dgfff')[0];" +
                            "dgfff.style.display='none';}");
                    webView.loadUrl("javascript:hideFooter1();");

                    webView.loadUrl("javascript:function hideFooter2(){" +
                            "var xgwz = document.getElementsByClassName('xgwz')[0];" +
                            "xgwz.style.display='none';}");

                    webView.loadUrl("javascript:hideFooter2();");


                    webView.loadUrl("javascript:function hideFooter3(){" +
                            "var vvv = document.getElementsByClassName('top')[0]; " +
                            "vvv.style.display='none';" +
                            "" +
                            "}");

                    webView.loadUrl("javascript:hideFooter3();");


                    webView.loadUrl("javascript:function hideFooter4(){" +
                            "var vvv = document.getElementsByClassName('footer')[0]; " +
                            "vvv.style.display='none';" +
                            "" +
                            "}");

                    webView.loadUrl("javascript:hideFooter4();");


                    webView.loadUrl("javascript:function hideFooter5(){" +
                            "var vvv = document.getElementById('headerTr'); " +
                            "vvv.style.display='none';" +
                            "" +
                            "}");

                    webView.loadUrl("javascript:hideFooter5();");


                    webView.loadUrl("javascript:function hideFooter6(){" +
                            "var vvv = document.getElementsByClassName('header')[0]; " +
                            "vvv.style.display='none';" +
                            "" +
                            "}");

                    webView.loadUrl("javascript:hideFooter6();");

                    // Redefines hideFooter6 with a new body, so the call below hides elements of
                    // class nbr at odd indexes (1, 3, 5 and so on).
                    webView.loadUrl("javascript:function hideFooter6(){" +
                            "var vs = document.getElementsByClassName('nbr');" +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(i%2==1){" +
                            "vs[i].style.display='none';" +
                            "}}}" );

                    webView.loadUrl("javascript:hideFooter6();");

                    // Setting the flag after the scripts switches later link taps to the external
                    // handling in shouldOverrideUrlLoading.
                    isPageOk = true;
                    loadFinish(webView);

                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest
                    request, WebResourceError error) {

                super.onReceivedError(view, request, error);

                // Only failures of the main document show the empty state; failed images or
                // scripts are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        // Progress is ignored; the progress bar hidden in loadData stays hidden.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {

            }
        });
    }

    /**
     * Empty hook called after the scripts are injected and before the content state is shown.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the host activity; the fragment must be attached, or getActivity returns null.
        getActivity().finish();
    }

    /**
     * Hands a download URL to an external viewer. Only ActivityNotFoundException is caught, so the
     * toast shows when no app can open it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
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
