/*
 * A fragment that shows one web page in a WebView. It reads its URL, title and top-offset
 * dimension from its arguments in loadData, configures and loads the WebView, then installs
 * listeners. The WebViewClient moves mStateView through loading, empty and content states, picks
 * the visible title and injects scripts that hide parts of the page. The chrome client unblocks
 * network images once loading reaches 100. The no-argument constructor supplies default arguments,
 * launch builds its own arguments and opens the fragment in FragmentContainerActivity, and
 * subclasses may override loadFinish.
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
 * 自定义的WebViewFragment
 */
@SuppressLint("ValidFragment")
public class LKNewsDetailFragment extends BaseFragment {
    /**
     * Argument keys read back in loadData. DIMEN_ID holds a dimension resource id, not a pixel
     * value.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /** 需要对屏幕矫正的布局 */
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
     * An empty title means the page's own title is shown in the title bar after each load.
     */
    private String webTitle;
    private String mUrl;
    boolean isRedirect=false;
    boolean isPageOk=false;

    /**
     * These defaults apply when nothing replaces the arguments. Their title is the one value
     * setNavBarTitle refuses to push to the host's nav bar.
     */
    public LKNewsDetailFragment() {
        Bundle args = new Bundle();
        args.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(args);
    }

    /**
     * 显示指定网址的界面
     */
    public static void launch(Activity context, String url) {
        // An empty title makes onPageFinished show the title bar with the page title. The y1
        // dimension gives a smaller upward shift than the constructor's y46.
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "");
        args.putInt(DIMEN_ID, R.dimen.y1);

        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(context, LKNewsDetailFragment.class, args);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        // The avatar, detail icon and progress bar are hidden for every page.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            //当前页面高度匹配父窗口高度
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The default of 0 is not a valid resource id, so getDimension throws and the catch
            // leaves the WebView's layout params unchanged. For a dimension of 46 px, the top
            // margin becomes -46, which pulls the page up under its top edge by 46 px.
            int argumentsI = getArguments().getInt(DIMEN_ID, 0);
            float dimen = getResources().getDimension(argumentsI);//需要矫正的高度
            layoutParam.setMargins(0, (int) (0 - dimen), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This cache mode is overwritten by the LOAD_DEFAULT call below, which is the one that
        // takes effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //设置适应Html5的一些方法
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容加载
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        //设置缓存保存数据大小
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // Without an attached activity no application context is reachable, so the cache path is
        // skipped.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            //缓存路径
            webseting.setAppCachePath(appCacheDir);//存储路径
        }
        webseting.setAllowFileAccess(true); //设置可以访问文件
        webseting.setAppCacheEnabled(true);//是否使用缓存
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Compatibility mode lets an HTTPS page load some plain-HTTP content.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked so text renders first. The chrome client's onProgressChanged
        // lifts the block at 100 percent.
        mWvContent.getSettings().setBlockNetworkImage(true);//把图片加载放在最后来加载渲染
        mWvContent.requestFocusFromTouch();//触摸聚焦
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);    //支持自动加载图片
        } else {
            // Before KitKat, images start unloaded here and onPageFinished switches them on.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new LKNewsDetailFragment.MyWebViewDownLoadListener());
        // The URL is kept in a field so the reload view can request the same address again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener((view) -> mWvContent.loadUrl(mUrl));
    }

    /**
     * The check reads the webTitle field rather than the title parameter, and nothing happens
     * unless the host is a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                FragmentContainerActivity fragmentContainerActivity = (FragmentContainerActivity) getActivity();
                fragmentContainerActivity.setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This fires for every navigation, including redirects, so the loading state can
                // appear more than once per visit.
                mStateView.showLoading();
                new CountDownTimer(10000, 500) {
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
                // Returning true cancels navigation to this one address and keeps the current page
                // displayed.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                // Every other URL is left to the WebView to load itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This re-enables image loading on pre-KitKat devices, where loadData turned it
                // off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // The title is cut at its first hyphen. For example, "Name-Site" becomes "Name",
                // and a title starting with "-" becomes empty.
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }

                // A null title, or a title matching one of these error-page texts, is treated as a
                // failed load and shows the empty state instead of the page.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith
                        ("找不到网页")||title.startsWith
                        ("网页无法打开")||title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // A title such as "X走势图带连线" is shortened to "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no configured title, the bar shows the page's title. Otherwise the
                    // configured title fills both the bar text and the host's nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // 注入脚本隐藏页面中的部分元素
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shadow top_div')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ad2_div')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('pager_up').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('div_title')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ul_list')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ul_list')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('div_title')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('app_ban_top')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('foot_div')[0].style.display='none';}");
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
                    // Subclass hook, run after the scripts are queued and before the content state
                    // is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                 // This overload is called for failed subresources as well as the main page; only
                 // a main-frame failure shows the empty state.
                 if (request.isForMainFrame()) {
                     mStateView.showEmpty();
                 }
            }


        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This is the counterpart to setBlockNetworkImage(true) in loadData. Images load
                // only after the rest of the page has finished.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty by default. It is called only for pages whose title passed the error checks in
     * onPageFinished.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * 下载文件监听器
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads go to whatever app handles ACTION_VIEW for the URL. If none does,
            // the download is ignored.
            Uri uri = Uri.parse(url);
            // The URL goes to whichever app handles ACTION_VIEW for it. startActivity here belongs
            // to the fragment, so it needs the fragment to be attached.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The back button closes the whole host activity, not just this fragment or the WebView
        // history. getActivity is null once the fragment is detached.
        getActivity().finish();
    }
}
