/*
 * Shows a fixed topic web page in a WebView, hides parts of that page with injected scripts, and
 * sends other links to a detail screen. launch or the constructor puts the URL, an optional title
 * and a dimension id into the arguments. loadData reads them, pulls the WebView up by that
 * dimension, configures it, loads the URL and calls initListener. The WebViewClient moves
 * mStateView from loading to content or empty and restarts a script timer on each page start. It
 * sets isPageOk after the first good page, and shouldOverrideUrlLoading uses that flag to choose
 * between loading in place and opening ZhuanTiDetailFragment.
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

/**
 * Lint's ValidFragment check is silenced. The public no-arg constructor fills default arguments,
 * and launch hands its own bundle to FragmentContainerActivity.
 */
@SuppressLint("ValidFragment")
public class ZhuanTiFragment extends BaseFragment {

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    /**
     * Bound to tv_author but used as the in-page title text.
     */
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    /**
     * Hidden in loadData when a title is given, and shown again in onPageFinished when none is.
     */
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    
    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Set once a page finishes with a usable title and never cleared here, so from then on links
     * leave this WebView.
     */
    boolean isPageOk = false;
    private CountDownTimer mHideTimer;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Argument key for a dimension resource id; loadData shifts the WebView up by that dimension.
     */
    public static final String DIMEN_ID = "dimenId";

    /**
     * Starts a container hosting this fragment with the fixed start URL, the given title and dimen
     * y46. A null or empty title picks the NoTitleBar container type, and any other title uses the
     * default getInstance().
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/zhuanti/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ZhuanTiFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ZhuanTiFragment.class, bundle);
        }
    }

    /**
     * Default arguments: the same URL, dimen y30 and the placeholder title NewCPWebViewMyFragment,
     * which setNavBarTitle never forwards.
     */
    public ZhuanTiFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.meiguoshenpo.com/zhuanti/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        // The avatar, the detail icon and the layout's progress bar are unused; mStateView shows
        // loading instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);

        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            // With a title set, the in-page bar is hidden and the title goes to the container's
            // nav bar.
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // A negative top margin pulls the WebView up; a dimen of 46px gives a margin of -46. A
            // missing key reads 0, getDimension then throws, and the catch keeps the layout's own
            // params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在控件上
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");// 设置 默认字符编码
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);// 不支持多窗口，新窗口链接在当前页面打开
        //自适应屏幕
        mWvContent.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小         // 设置此属性，可任意比例缩放
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//启用或禁用插件
        mWvContent.getSettings().setDomStorageEnabled(true);//是否使用DOM的storage。
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);//设置是否支持缩放
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        WebSettings webseting = mWvContent.getSettings();//支持DomStorage API
        webseting.setDomStorageEnabled(true);
        // App cache limit of 1024*1024*8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            // The cache directory is in the app's private storage. It is skipped when the fragment
            // is detached, which leaves no cache path set.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces LOAD_NO_CACHE set above, so LOAD_DEFAULT is the mode in effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);


        if (Build.VERSION.SDK_INT > 19) {
            // Compatibility mode lets some insecure subresources load on secure pages.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images are held back until onProgressChanged reports 100, so text appears first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // From API 19 images load automatically. Older versions start without them, and
        // onPageFinished turns them on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());//下载链接交给外部应用打开
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);


        // Installs the clients that drive the state view, the hide scripts and link handling.
        initListener();

        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the start URL, not whatever page is showing now.
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * Forwards title to the container's nav bar only when the host is a FragmentContainerActivity.
     * The check reads the field webTitle, not the parameter, against the constructor's
     * placeholder.
     */
    private void setNavBarTitle(String title) {
        //默认的内嵌标题不显示到容器导航栏
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {

                // Every page start, redirects included, shows loading; onPageFinished or
                // onReceivedError moves the state on.
                mStateView.showLoading();

                // Re-injects the hide scripts every 500 ms for 30 s (about 60 ticks), so elements
                // the page adds late are hidden too. Each page start replaces the previous timer,
                // and the timer is cancelled when the fragment is destroyed.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair of calls redefines hideFooter1 and then calls it. The shared
                        // name works because each definition runs before the next one replaces it.
                        // If an element is missing, only that script throws and the other pairs
                        // still run.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");          //隐藏JS
                        view.loadUrl("javascript:hideFooter1();");

                        //去除浮动条：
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
                }.start();

            }

            // mUrl, and any URL before the first page finishes, returns false and loads in place.
            // Other http(s) links open ZhuanTiDetailFragment, except the site root, which is
            // consumed and does nothing. Other schemes go to an external app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starts true, so http(s) links and other schemes are consumed unless the first
                // branch clears it.
                boolean override = true;

                if (!isPageOk || url.equals(mUrl)) {
                    override = false;
                } else if ((url.startsWith("http") || url.startsWith("https"))) {
                    if (!url.equals("https://m.meiguoshenpo.com/")) {
                        ZhuanTiDetailFragment.launch(getActivity(), url);
                    }
                } else {
                    try {
                        // Clearing component and selector leaves the choice of app to the system.
                        // If no app handles the scheme, the exception is caught and the link is
                        // dropped.
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                    } catch (Exception e) {
                    }
                }
                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with the pre-19 setting in loadData: images are enabled once the first
                // page finishes.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();

                // A null title, or a title with one of the error-page prefixes or the SSL 525
                // text, shows the empty state and leaves isPageOk unchanged.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {

                    mStateView.showEmpty();

                } else {
                    // Trims the chart title suffix, so "X走势图带连线Y" becomes "X走势图".
                    if (title.contains("走势图带连线"))
                        title = title.substring(0, title.indexOf("带连线"));

                    // With no custom title the bar shows the page's own title; otherwise the
                    // custom title goes to both places.
                    if (TextUtils.isEmpty(webTitle)) {
                        //没有自定义前题自适应网页title
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        //自定义则使用自定义的前题
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Runs the same hide scripts as the timer once on finish, then also hides
                    // every zhuanti_list_more element.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");    //隐藏JS
                    view.loadUrl("javascript:hideFooter1();");

                    //去除浮动条：
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByClassName('zhuanti_list_more');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");


                    // Only a successful finish reaches here, so link interception starts after the
                    // first good page.
                    isPageOk = true;
                    loadFinish(view);

                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload also fires for failed subresources, so only a main-frame failure
                // shows the empty state. A later onPageFinished with a normal title switches back to
                // content.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the image block set in loadData is lifted. Nothing sets it again, so
                // later pages load images freely.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook, called with the WebView after each successful page finish.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Stops pending ticks so scripts are not pushed into the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole hosting activity, not just this fragment, and needs the fragment to
        // be attached.
        getActivity().finish();
    }

    /**
     * Hands each download URL to an external app through a browsable VIEW intent. When no app
     * matches, the download is dropped without notice.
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
            }
        }
    }
}
