/*
 * Shows a fixed lottery-results web page in a WebView and strips parts of it after each load. The
 * no-argument constructor or launch puts the URL, a title and a dimension id in the arguments.
 * loadData reads them, configures the WebView, loads the URL and then calls initListener to
 * install the page clients. When a page finishes with a usable title, the client hides page
 * elements with injected JavaScript, starts a 30-second timer that keeps clicking a close button,
 * and sets isPageOk so that later links open in a detail screen or an external app. onDestroy
 * cancels that timer.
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
public class VCLotterFragment extends BaseFragment {

    /**
     * Default arguments for when the fragment is created without launch. The marker title makes
     * setNavBarTitle skip the container title, and the small dimension gives loadData a small
     * negative top margin.
     */
    public VCLotterFragment() {
        Bundle newBundle = new Bundle();
        newBundle.putString(URL, "https://vipc.cn/results?in=home_tools_0#hot");
        newBundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        newBundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(newBundle);
    }

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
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
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    private String webTitle;
    /**
     * The URL from the arguments. The reload button loads it again, and shouldOverrideUrlLoading
     * compares links against it so the start page always stays inside this view.
     */
    private String mUrl;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Builds the same arguments as the constructor, but with the caller's title and a larger
     * dimension id. An empty or null title opens the NoTitleBar container type; any other title
     * opens the default type, whose nav bar title is set later.
     */
    public static void launch(Activity activity, String webTitle) {
        Bundle newBundle = new Bundle();
        newBundle.putString(URL, "https://vipc.cn/results?in=home_tools_0#hot");
        newBundle.putString(WEB_TITLE, webTitle);
        newBundle.putInt(DIMEN_ID, R.dimen.y46);

        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, VCLotterFragment.class, newBundle);
        } else {
            FragmentContainerActivity.getInstance().launch(activity, VCLotterFragment.class, newBundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter; all the behaviour lives in this fragment and its WebView clients.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    boolean isRedirect = false;
    /**
     * Set only after a page finishes with a usable title. Until then every URL loads inside the
     * WebView, including redirects during the first load.
     */
    boolean isPageOk = false;
    /**
     * Repeating timer started by onPageFinished. It is kept in a field so that the next finished
     * page or onDestroy can cancel it.
     */
    private CountDownTimer mFooterTimer;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(WEB_TITLE);
        // An empty title keeps the layout's own title bar. A non-empty title hides that bar and
        // sends the title to the container's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Shifts the WebView up through a negative top margin: a dimension of 46 px gives a
            // margin of -46. If DIMEN_ID is missing it defaults to 0, getDimension then throws,
            // and the catch keeps the layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);                    //设置使用够执行JS脚本
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);                //设置滚动条的样式
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE is replaced further down by LOAD_DEFAULT, which is the mode in force when
        // loadUrl runs.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);

        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        //设置不支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        //隐藏webview缩放按钮
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //设置webview推荐使用的窗口，使html界面自适应屏幕
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);//设置webview加载的页面的模式

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // The app cache is capped at 8 MB (1024 * 1024 * 8 bytes) and is stored in the app-private
        // "cache" directory only while an activity is attached.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCachePath1 = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath1);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // On SDK versions above 19, an HTTPS page may load HTTP subresources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text renders
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
        mWvContent.requestFocusFromTouch();
        // On API 19 and above images load automatically. Below 19, onPageFinished turns this on
        // once the page is done.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are handed to an external app instead of being fetched by the WebView.
        mWvContent.setDownloadListener(new VCLotterFragment.MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        // Installs the clients that drive the loading and empty states, the element hiding and the
        // link interception for this load.
        initListener();

        // Reload always reuses the original URL, not the page currently shown.
        mTvReload.setOnClickListener((i) -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Skips the constructor's marker title, and also skips the call when the host is not a
     * FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the loading state; onPageFinished then replaces it with
                // either the content or the empty state.
                mStateView.showLoading();

                new CountDownTimer(1000 * 30, 500) {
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
                // Before the first good page, or for the start URL itself, returning false lets
                // the WebView follow the link. After that, http(s) links open a detail fragment
                // and other schemes go to whatever app can view them. Returning true keeps this
                // WebView from loading the link in either case.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        VCLotterDetailFragment.launch(getActivity(),url);
                    } else {
                        try {
                            // Clearing the component and selector makes the intent resolve only
                            // through its action, data and browsable category. A malformed URI or
                            // a missing handler is swallowed.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on for devices below API 19, where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = view.getTitle();
                // A null title, a title starting with one of the listed prefixes, or one
                // containing the SSL handshake failure text shows the empty state and leaves
                // isPageOk unchanged.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (title.contains("走势图带连线")) {
                        // Cuts the title just before the suffix marker. The contains check uses a
                        // longer string that includes the marker, so indexOf never returns -1
                        // here.
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no title in the arguments, the page title fills the in-fragment bar;
                    // otherwise the argument title is used on both bars.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Cancels the previous page's timer, so only one timer at a time keeps
                    // injecting clicks.
                    if (mFooterTimer != null) {
                        mFooterTimer.cancel();
                    }
                    // Every 500 ms for 30 seconds, roughly 60 ticks, clicks the first close-button
                    // element again, so a close button that appears after load is still pressed.
                    mFooterTimer = new CountDownTimer(1000 * 30, 500) {
                        @Override
                        public void onTick(long l) {
                            //关闭

                            view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('closeButton')[0].click();}");
                            view.loadUrl("javascript:hideFooter1();");
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();

                    // Each pair redefines the same global function and calls it at once, so only
                    // the newest definition runs. Each javascript: URL runs on its own, so if one
                    // finds no element and throws, the later pairs still run.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_topBar2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod mobileShow pcHide')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Hides every iframe on the page, not just the first one.
                    view.loadUrl("javascript:function hideFooter1(){var frams = document.getElementsByTagName('iframe');for(var i=0;i<frams.length;i++){frams[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");


                    // The index selects which element of the class is used; index 1 in the next
                    // pair targets the second one.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod mobileShow pcHide')[0].getElementsByTagName('div')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod mobileShow pcHide')[1].getElementsByTagName('div')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('closeButton')[0].click();}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vTg_banner')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vResult_itemSport')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vResult_itemSport')[1].style.display='none';}");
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

                    // This is the only place isPageOk is set and it is never reset, so link
                    // interception starts after the first good page and stays on.
                    isPageOk = true;
                    // Hook for subclasses. It is called after the cleanup scripts are queued and
                    // before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors get the default handling; the empty state comes from the title check in
                // onPageFinished.
                super.onReceivedError(view, request, error);
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Lifts the image block from loadData once loading reports 100 percent.
                if (progress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    //加载完成后自己增加实现
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Stops the repeating timer so it no longer calls into the WebView after the fragment is
        // destroyed.
        if (mFooterTimer != null) {
            mFooterTimer.cancel();
            mFooterTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Opens any download URL with a browsable VIEW intent instead of downloading it, and ignores
     * the case where no activity can handle it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
