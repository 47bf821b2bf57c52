/*
 * Shows a web page in a WebView with its own title bar, a state view for loading, content and
 * empty, and a reload control. Its arguments (url, title, dimension id) come from launch, or from
 * a fixed default bundle when the no-argument constructor is used. loadData reads them once the
 * views are bound, sets up the WebView, loads the URL and installs the clients through
 * initListener. The WebViewClient moves mStateView between its states, hides page elements with
 * injected JavaScript after each good load, and sets isPageOk so that later navigations away from
 * the start URL are intercepted. Downloads and non-http schemes are handed to other apps through
 * ACTION_VIEW intents.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class SCLotteryFragment extends BaseFragment {

    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    @Bind(R.id.wv_content)
    protected WebView mWvContent;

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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * The value is a dimension resource id, not a pixel size; loadData resolves it and uses the
     * negated size as the WebView's top margin.
     */
    public static final String DIMEN_ID = "dimenId"; // 将webview上移一个距离

    /**
     * mUrl is the start page. The reload control loads it again, and shouldOverrideUrlLoading lets
     * loads of exactly this URL through.
     */
    private String mUrl;
    private String webTitle;
    /**
     * Stays false until a page finishes with an accepted title; until then every navigation is
     * left to the WebView.
     */
    boolean isPageOk = false;

    /**
     * 启动方法
     *
     * @param from
     * @param url
     * @param webTitle
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        // An empty title opens the fragment in a container without a title bar. Any other title
        // uses the default container, whose nav bar title setNavBarTitle can set later.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SCLotteryFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, SCLotteryFragment.class, bundle);
        }
    }

    public SCLotteryFragment() {
        // Fills a default bundle so the fragment works when created with no arguments. The default
        // title is the same string that setNavBarTitle refuses to show.
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://www.scw66.com/lott/3d/list");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(bundle);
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

        webTitle = getArguments().getString(WEB_TITLE);
        // When a title is given, the fragment's own bar is hidden and setNavBarTitle sends the
        // title to the container's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            // getDimension returns pixels, so a 30px dimension gives a margin of -30 and pulls the
            // WebView up by 30px. An id of 0, the default when the key is missing, makes
            // getDimension throw; the empty catch then leaves the layout params as they were.
            int distance = (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0)));
            // The new params replace any rules set in XML, so the WebView fills its parent with
            // only the top margin changed.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, distance, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT, set further down, overwrites this mode, and that later value is the one in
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

        // 设置缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, or 8 MB.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // 设置  Application Caches 缓存目录
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        // 开启 Application Caches 功能
        webseting.setAppCacheEnabled(true);
        // 设置缓存模式，一共有四种模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Mixed-content settings exist from API 21, and "greater than KITKAT" means API 21 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();

        // Below API 19, images start out disabled; onPageFinished turns automatic image loading on
        // once the page is done.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload always goes back to the start URL, not to the page currently shown.
        mTvReload.setOnClickListener(v -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * 用于需要加载标题的情况
     *
     * @param title
     */
    private void setNavBarTitle(String title) {
        // Does nothing for the default-constructor title, and does nothing when the host is not a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) &&
                getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first good page, every URL (redirects included) loads in the WebView.
                // After that, any URL other than mUrl is consumed: http and https links do not
                // load here, and other schemes go to an ACTION_VIEW intent.
                boolean isConsumed = false;

                if (isPageOk && !url.equals(mUrl)) {
                    // startsWith("http") already matches https, so the second test never changes
                    // the result.
                    if (!(url.startsWith("http") || url.startsWith("https"))) {
                        // 非http/https的协议，调用系统实现方法.
                        try {
                            Intent in;
                            in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Only BROWSABLE handlers receive the intent. Clearing the component
                            // and the selector stops the URL from choosing a specific component
                            // itself.
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    isConsumed = true;
                }
                return isConsumed;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This turns images back on after they were held off below API 19. Once on, it
                // stays on for later pages.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = view.getTitle();
                // The title decides whether the page is an error page. A null title, a known error
                // prefix, an SSL handshake failure text, or a title contained in the URL all lead
                // to the empty state.
                if (null != title && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")
                        && !url.contains(title)
                        && !title.contains("525: SSL handshake failed")) {

                    // Cuts off a suffix: "A走势图带连线B" becomes "A走势图", and "C-彩票D" becomes "C".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    } else if (title.contains("-彩票")) {
                        title = title.substring(0, title.indexOf("-彩票"));
                    }

                    // Without a given title, the page's own trimmed title is shown in the
                    // fragment's bar. With a given title, that title is kept on both bars.
                    if (TextUtils.isEmpty(webTitle)) {
                        // 没有标题时初始化标题
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        // 将webview标题和外部标题的文字赋值为webTitle
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // 去掉页面底部提示
                    view.loadUrl("javascript:" +
                            "function hideFooter(){" +
                            "var footer = document.getElementById('footer');" +
                            "if(footer){footer.style.display='none';}" +
                            "var notice = document.getElementById('notice_box');" +
                            "if(notice){notice.style.display='none';}" +
                            "var kj = document.getElementsByClassName('tzds_game')[0];" +
                            "kj.style.display='none';" +
                            "}");

                    // Each helper is defined by one javascript: load and run by the next, so the
                    // two loads must stay in this order. If a script reaches a missing element it
                    // throws inside the page, which stops only that function.
                    view.loadUrl("javascript:hideFooter();");

                    // 走势图底部提示信息去掉
                    view.loadUrl("javascript:" +
                            "function hideFooter1(){" +
                            "var dgfff = document.getElementsByClassName('dgfff')[0];" +
                            "dgfff.style.display='none';" +
                            "}");

                    view.loadUrl("javascript:hideFooter1();");

                    // 走势图底部提示信息去掉
                    view.loadUrl("javascript:" +
                            "function hideFooter2(){" +
                            "var xgwz = document.getElementsByClassName('xgwz')[0];" +
                            "xgwz.style.display='none';" +
                            "}");

                    view.loadUrl("javascript:hideFooter2();");

                    // 掉头部开奖信息
                    view.loadUrl("javascript:" +
                            "function hideFooter2(){" +
                            "var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];" +
                            "v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));" +
                            "}");

                    // This call runs the second definition of hideFooter2, which replaced the
                    // first; the first definition already ran at the earlier call.
                    view.loadUrl("javascript:hideFooter2();");

                    // 走势图底部提示信息去掉
                    view.loadUrl("javascript:" +
                            "function hideFooter3(){" +
                            "var xgwz = document.getElementsByClassName('back-new')[0];" +
                            "xgwz.style.display='none';" +
                            "}");

                    view.loadUrl("javascript:hideFooter3();");

                    // 走势图底部提示信息去掉
                    view.loadUrl("javascript:" +
                            "function hideFooter4(){" +
                            "var xgwz = document.getElementsByClassName('back-old')[0];" +
                            "xgwz.style.display='none';" +
                            "}");

                    view.loadUrl("javascript:hideFooter4();");

                    // 竞赛页面底部提示信息去掉
                    view.loadUrl("javascript:" +
                            "function hideFooter5(){" +
                            "var vvv = document.getElementsByClassName('footer')[0];" +
                            " vvv.style.display='none';" +
                            "}");

                    view.loadUrl("javascript:hideFooter5();");

                    // 去掉首页底部标签
                    view.loadUrl("javascript:" +
                            "function hideFooter6(){" +
                            "var xgwz = document.getElementById('wraps');" +
                            "xgwz.style.display='none';" +
                            "}");

                    view.loadUrl("javascript:hideFooter6();");

                    // 去掉首页友分享按钮
                    view.loadUrl("javascript:" +
                            "function hideFooter6(){" +
                            "var xgwz = document.getElementById('m_fuzhi');" +
                            "xgwz.style.display='none';" +
                            "}");
                    // This runs the m_fuzhi version of hideFooter6, which replaced the wraps
                    // version that ran just before.
                    view.loadUrl("javascript:hideFooter6();");
                    // Marking the page good turns on link interception in shouldOverrideUrlLoading
                    // for all later navigations.
                    isPageOk = true;
                    // Runs after the injected scripts have been queued, giving subclasses a hook
                    // on the cleaned page.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    // Any rejected title lands here, including pages that loaded but carry an
                    // error title.
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state, so failed images or scripts
                // do not hide a working page. This overload is delivered from API 23.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress is ignored, so mPbLoading stays hidden as loadData left it.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

        });

    }

    /**
     * Empty by default; subclasses override it to act on the page after a good load.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Download links are not fetched in the app; the URL is passed to an app that can browse it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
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

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole hosting activity, not just this fragment, and needs the fragment to
        // be attached.
        getActivity().finish();
    }
}
