/*
 * Shows one web page in a WebView inside a fragment and keeps in-page navigation under its own
 * control. The constructor and launch both put a fixed start URL, a title and a dimension resource
 * id into the arguments. loadData reads them back, sets up the title bar, shifts the WebView up by
 * that dimension, configures the WebView and loads the URL. The WebViewClient from initListener
 * moves the state view between loading, empty and content states. Once a first page has finished
 * (isPageOk), further http links open in WuXueXingDetailFragment and other schemes go to the
 * system. Downloads are handed out by intent.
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
public class WuXueXingFragment extends BaseFragment {

    /**
     * Argument keys shared by the constructor, launch and loadData; DIMEN_ID holds a dimension
     * resource id, not a pixel value.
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
     * Start URL read in loadData; the reload button and shouldOverrideUrlLoading both use it.
     */
    private String mUrl;
    private String webTitle;

    /**
     * Fills in default arguments so a fragment built without a bundle still has a URL, a
     * placeholder title that setNavBarTitle skips, and the y1 offset.
     */
    public WuXueXingFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/blood/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");

        bundle.putInt(DIMEN_ID, R.dimen.y1);

        setArguments(bundle);
    }

    /**
     * Uses the same fixed URL but the caller's title and the y46 offset, then opens this fragment
     * inside FragmentContainerActivity; a null or empty title picks the NoTitleBar container type
     * and any other title picks the default one.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.xzw.com/blood/");
        bundle.putString(WEB_TITLE, webTitle);
        // WebView 向上偏移的间距

        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, WuXueXingFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, WuXueXingFragment.class, bundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; all work here goes straight to the WebView.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    boolean isRedirect = false;
    /**
     * Stays false until a page finishes with a usable title; until then shouldOverrideUrlLoading
     * lets every navigation load inside this WebView.
     */
    boolean isPageOk = false;
    /**
     * Restarted on each page start and cancelled in onDestroy.
     */
    private CountDownTimer mHideTimer;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(WEB_TITLE);
        // An empty title keeps the in-layout bar, which onPageFinished later fills with the page's
        // own title; a non-empty title hides that bar and goes to the container's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try{
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A negative top margin pulls the WebView up by the dimension, for example y46 from
            // launch, truncated to whole pixels. A missing or zero id makes getDimension throw,
            // and the catch then leaves the layout params from XML in place.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);//按 dimenId 对应的间距向上偏移
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception e){}

        mWvContent.getSettings().setJavaScriptEnabled(true);
        //滚动条
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //设置字符集
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //屏蔽缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //多窗口口
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //显示大小适应屏幕
        mWvContent.getSettings().setUseWideViewPort(true);
        //插件需要的一些设置
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //设置开启Dom存储功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        //禁止缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //自适应屏幕
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // App cache capped at 8 MB (1024*1024*8 bytes) in the app-private "cache" directory; the
        // path is set only while the fragment is attached to an activity.
        webseting.setAppCacheMaxSize(1024*1024*8);
        if(getActivity()!=null){
            String appCacheDir = getActivity().getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE mode set above.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);


        if (Build.VERSION.SDK_INT > 19)
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Network images stay blocked until onProgressChanged reports 100, so text shows first and
        // images follow.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        //图片是否可以自动增加载入
        if (Build.VERSION.SDK_INT >= 19)
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        else {
            // On older devices images load only after onPageFinished turns automatic loading on.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload always uses the stored start URL, not the page currently shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }


    /**
     * Forwards the title only when webTitle is not the constructor's placeholder and the host is a
     * FragmentContainerActivity; both callers pass webTitle, so the field check matches the
     * argument.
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
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading state and replaces any running 30-second timer
                // (500 ms ticks), so only one timer exists at a time.
                mStateView.showLoading();/**开始加载 view*/
                final long timerLimit = 1000 * 30L;
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(timerLimit, 500L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, so redirects during the
                // first load and the start URL stay inside this view.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                //处理http链接, 其他 scheme 交给系统
                if (url.startsWith("http") || url.startsWith("https")) {
                    // This one address falls through to the final return true, so it is neither
                    // opened elsewhere nor loaded here.
                    if(url.equals("https://m.meiguoshenpo.com/")){

                    }else {
                        // Any other http or https link opens in a new detail fragment, and true
                        // stops this WebView from navigating.
                        WuXueXingDetailFragment.launch(getActivity(), url);
                        return true;
                    }
                } else {
                    // Other schemes go to whichever app handles ACTION_VIEW. With none installed,
                    // the exception is caught and the final return true still keeps the WebView
                    // from loading the URL.
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                        return true;
                    } catch (Exception e) {
                        //防止crash (如果手机上没有安装处理某个scheme开头的url的APP,会导致crash)
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading on where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title or one of these error-page titles counts as a failed load: the
                // empty state is shown, and the title update, the injected scripts and isPageOk
                // are all skipped.
                if ((title == null) || (title.startsWith("系统发生错误")) || (title.startsWith("找不到网页")) || (title.startsWith("网页无法打开")) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();/**加载失败 view*/
                    return;
                }

                // indexOf finds the first occurrence, so the cut keeps everything before the last
                // three characters of this phrase.
                if (title.contains("走势图带连线")) {
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // With no caller title the in-layout bar is shown with the page's title; otherwise
                // the caller's title is used in both places.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                //插入js
                //隐藏页眉
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('header')[0].style.display='none';}");
                // Each pair redefines the global hideFooter1 and then calls it, so every call runs
                // the newest body and hides the first matching header, button or footer element.
                // Each loadUrl is evaluated on its own, so a missing element only breaks that one
                // step.
                view.loadUrl("javascript:hideFooter1();");
                //隐藏更多
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_plus')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                //隐藏首页
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_home')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                //隐藏返回顶部
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_top')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                //隐藏页脚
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

                // Set only after a successful finish; from here on shouldOverrideUrlLoading
                // intercepts links.
                isPageOk = true;
                // Empty hook that subclasses can override to act on the finished page.
                loadFinish(view);
                mStateView.showContent();
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state; failing images or scripts
                // leave the page shown.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();/**加载失败 view*/
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the image block set in loadData is lifted.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView view) {

    }

    @Override
    public void onDestroy() {
        // Cancels the pending timer before the fragment is destroyed and drops the reference.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands every download URL to ACTION_VIEW so another app deals with it; if no app can, the
     * exception is caught and nothing happens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);//申明一个Uri，里面放上下载的路径
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);//开启系统自带的浏览器下载
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
