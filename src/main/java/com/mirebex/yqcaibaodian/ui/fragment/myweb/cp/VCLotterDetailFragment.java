/*
 * Shows a web page in a full-screen WebView inside a container activity, injects JavaScript that
 * clicks the page's close button and hides its headers, footers, iframes and banners, and drives a
 * state view through loading, content and empty. launch or the no-argument constructor supplies
 * the URL, a title and a dimension id as arguments. loadData reads those arguments, configures the
 * WebView, loads the URL and calls initListener to attach the clients. The WebViewClient shows
 * loading on page start, sets the title, injects scripts and shows content on finish, and shows
 * empty on a main-frame error. mCloseTimer is shared by successive page finishes and onDestroy.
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
public class VCLotterDetailFragment extends BaseFragment {

    /**
     * Argument keys read in loadData: URL is the page to load, WEB_TITLE chooses where the title
     * comes from, and DIMEN_ID is a dimension resource whose size becomes a negative top margin
     * for the WebView.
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
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;



    private String mUrl;

    /**
     * Repeating timer started in onPageFinished; it is held in a field so the next page finish and
     * onDestroy can cancel it.
     */
    private CountDownTimer mCloseTimer;

    /**
     * 启动
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, VCLotterDetailFragment.class, bundle);
    }

    /**
     * Defaults for a fragment created without launch: a fixed page URL, the title value that
     * setNavBarTitle skips, and dimension y46 for the top offset.
     */
    public VCLotterDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private String webTitle;
    boolean isRedirect = false;
    boolean isPageOk = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // The avatar, detail icon and progress bar stay hidden; progress is shown through the
        // state view instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // With an empty title the fragment's text is cleared and later filled from the page. A
        // non-empty title hides the fragment's own bar and goes to the container's nav bar.
        webTitle = getArguments().getString(WEB_TITLE);
        //标题
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);

            setNavBarTitle(webTitle);
        }
        // The dimension's pixel size becomes a negative top margin that pulls the page up by that
        // height; for example, 46 px gives a margin of -46. With the default id 0, getDimension
        // throws, and the empty catch keeps the old layout params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int)(0 - this.getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(0);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(2);//WebSettings.LOAD_NO_CACHE
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // 缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); //缓存最多可以有8M
        // The cache path needs a Context. While the fragment is detached, the path is left unset.
        if (getActivity()!=null){
        String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir); //设置缓存路径
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true); // 开启 Application Caches 功能

        // This overrides the no-cache mode set above, because the last call wins: cached content
        // is used when valid, otherwise the network.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存模式

        if (Build.VERSION.SDK_INT > 19) {
            // Lets an https page load http subresources.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);;
        }
        // Network images stay blocked until onProgressChanged reports 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Before KitKat, automatic image loading starts off and onPageFinished turns it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload retries the URL stored from the arguments, not the page currently shown.
        mTvReload.setOnClickListener(view -> {
                mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Forwards the title only when the host is a FragmentContainerActivity and webTitle is not the
     * default constructor's value. The test reads the field webTitle, not the title parameter.
     */
    private void setNavBarTitle(String title){
        if (!"NewCPWebViewMyFragment".equals(webTitle)){
            if (getActivity() instanceof FragmentContainerActivity) {
                FragmentContainerActivity fragment = (FragmentContainerActivity) getActivity();
                fragment.setNavBarTitle(title);
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads go to another app through ACTION_VIEW. If no app handles the URI, the
            // download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {

                // mStateView is inherited from the base fragment. Every page start, redirects
                // included, shows loading until onPageFinished or a main-frame error replaces it.
                mStateView.showLoading();

                new CountDownTimer(10000, 500) {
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

                // Returning true cancels navigation to this one fixed URL, so the current page
                // stays. Any other URL gets the default handling, which loads it in this WebView.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables image loading for the pre-KitKat case where loadData turned it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                String title = view.getTitle();
                // Keeps the part before the first underscore; for example, "Results_Site" becomes
                // "Results".
                if (title != null && title.contains("_")) {
                    title = title.substring(0, title.indexOf("_"));
                }
                // A null title, or one starting with one of these error texts, counts as a failed
                // load. The state view shows empty, and no scripts or timer are started.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }

                // Drops everything from 带连线 onward, keeping the text before it.
                if (title != null && title.contains("走势图带连线")) {
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // When the argument title is empty, the page title fills the fragment's bar, which
                // becomes visible here. Otherwise the argument title is used in both the bar and
                // the container.
                if (TextUtils.isEmpty(webTitle)){
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                }else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // Clicks the first closeButton every 500 ms for 30 s. Each page finish cancels
                // the previous timer before starting a new one.
                if (mCloseTimer != null) {
                    mCloseTimer.cancel();
                }
                // view is captured, so every tick targets this WebView. 30000 ms at 500 ms per
                // tick gives about 60 clicks.
                mCloseTimer = new CountDownTimer(30000, 500) {
                    @Override
                    public void onTick(long l) {

                        // Each tick redefines hideFooter1 and then calls it. If the page has no
                        // closeButton, the indexing throws inside the page script and nothing is
                        // clicked.
                        view.loadUrl("javascript:function hideFooter1(){" +
                                "document.getElementsByClassName('closeButton')[0].click();" +
                                "}");

                        view.loadUrl("javascript:hideFooter1();");

                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();

                // Each block defines hideFooter1 and then calls it once. Every block reuses that
                // name, so the order matters: each call runs the definition issued just before it.
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('closeButton')[0].click();" +
                        "}");

                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod_topBar')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod_topBar2')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod mobileShow pcHide')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                // Unlike the other blocks, which touch one indexed element, this one loops over
                // every iframe on the page.
                view.loadUrl("javascript:function hideFooter1(){" +
                        "var frams = document.getElementsByTagName('iframe');" +
                        "for(var i=0;i<frams.length;i++){" +
                        "frams[i].style.display='none';" +
                        "}" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByTagName('footer')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod mobileShow pcHide')[0].getElementsByTagName('div')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod mobileShow pcHide')[1].getElementsByTagName('div')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vTg_banner')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod vDaren_recommends')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                // Indices 2 and 3 are positions, so these hide whatever third and fourth vMod
                // elements the page has.
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod')[2].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod')[3].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('vMod_functionBar')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){" +
                        "6666666666" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");

                // Reached only when the title check above did not return early.
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is also called for failed subresources; only a main-frame error
                // switches to the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent, the network-image block set in loadData is lifted.
                if (newProgress == 100) {
                    //加载完毕后显示图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    protected void loadFinish(WebView view) {

    }

    @Override
    public void onDestroy() {
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
            mCloseTimer = null;
        }
        super.onDestroy();
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
