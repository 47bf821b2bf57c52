/*
 * Shows one web page full screen inside a container activity, with a loading, empty or content
 * state around it. loadData reads the url, title and offset dimension from the arguments, tunes
 * the WebView settings, starts the load and then calls initListener to install the page and
 * progress callbacks. The title is settled twice: once in loadData from the WEB_TITLE argument and
 * again in onPageFinished from the page's own title. Image loading is held back until progress
 * reaches 100, and downloads are handed to another app.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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

@SuppressLint("ValidFragment")
public class JYTHome1DetailFragment extends BaseFragment {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }
    /**
     * Argument keys read back in loadData. URL matches the literal "url" used when the bundles are
     * built.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";
    private String mUrl;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    boolean isRedirect = false;
    boolean isPageOk = false;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;//标题
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    /**
     * webview title
     */
    private String webTitle;

    /**
     * Opens this fragment in a container without a title bar. The empty WEB_TITLE makes
     * onPageFinished take its title from the page, and R.dimen.y35 is the height the web view is
     * pulled up by.
     */
    public static void launch(Activity  from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString(WEB_TITLE,"");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, JYTHome1DetailFragment.class, bundle);
    }

    /**
     * Installs default arguments: a fixed start page, the marker title that setNavBarTitle refuses
     * to show, and R.dimen.y46 as the offset.
     */
    public JYTHome1DetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);

        setArguments(bundle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title, the layout's own title bar stays visible, and its text stays blank
        // until onPageFinished fills it from the page. Otherwise that bar is hidden and the title
        // goes to the container's nav bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Gives the web view a negative top margin equal to the DIMEN_ID dimension, so it draws
        // that many pixels higher, over whatever sits above it. If the id is missing, getInt
        // returns 0 and getDimension(0) throws; the catch then leaves the old layout params in
        // place.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception exception) {
        }
        //允许js交互
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //滚动条样式
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 设置为使用webview推荐的窗口
        mWvContent.getSettings().setUseWideViewPort(true);
        // 启用插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 开启 DOM storage API 功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        //禁用放缩
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // Re-fetches the same WebSettings object that the calls above configured, so these
        // settings add to them rather than replacing them.
        WebSettings webseting= mWvContent.getSettings();
        // 开启 DOM storage API 功能
        webseting.setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, an 8 MB app cache limit.
        webseting.setAppCacheMaxSize(1024*1024*8);
        String appCachePath;
        // The cache directory is only set when the fragment is attached. Otherwise the app cache
        // is enabled below without a path.
        if (getActivity() != null) {
             appCachePath = getActivity().getApplicationContext().getDir("cache", 0).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This overrides the LOAD_NO_CACHE mode set earlier, so normal HTTP caching applies.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Only above KitKat, meaning API 21 and up, where setMixedContentMode exists. It lets an
        // HTTPS page pull HTTP resources.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){//19
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }



        //页面加载完成前先不加载网络图片
        mWvContent.getSettings().setBlockNetworkImage(true);
        // Network images stay blocked until onProgressChanged reports 100 and clears the block.
        mWvContent.requestFocusFromTouch();

        //支持自动加载图片
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){//19
            // Before KitKat, images start off and onPageFinished turns them on once the page is
            // done.
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        }else{
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener())

        ;
        mUrl = getArguments().getString("url");
        // initListener runs after loadUrl. The new WebViewClient is installed on the main thread
        // before the load reports back, so onPageStarted still sees this first load.
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view loads the stored mUrl again, not whatever page the user navigated to.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }


    /**
     * The check uses the webTitle field, not the title passed in, so the constructor's marker
     * title never reaches the nav bar. Outside a FragmentContainerActivity nothing happens.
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
                mStateView.showLoading();


            }



            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with the pre-KitKat branch in loadData, which left image loading off until
                // the page finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps only the text before the first underscore, e.g. "Home_Site" becomes
                // "Home".
                if (title != null && title.contains("_")) {
                    title = title.substring(0, title.indexOf("_"));
                }
                // A null title or a known error-page title shows the empty state and skips the
                // script injection and loadFinish below.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // Cuts the title at the start of the trailing marker, so the text up to it is
                // kept.
                if (title.contains("走势图带连线")) {
                    title = title.substring(0, title.indexOf("带连线"));
                }

                // Mirrors the branch in loadData: an empty argument title brings back the layout's
                // title bar with the page title.
                if(TextUtils.isEmpty(webTitle)){
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                }else
                {
                    mTvTitle.setText(webTitle);

                    setNavBarTitle(webTitle);
                }
                // Each pair of calls redefines hideFooter1 and then runs it, so one function name
                // hides one element per class. These are the first g-hd, m-crm, g-ft, u-tag and
                // m-page elements and the second m-box element, index 1.
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('g-hd')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-crm')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-box')[1].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('g-ft')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('u-tag')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('m-page')[0].style.display='none';}");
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
                    // Runs after the scripts are queued and before the content state is shown.
                    loadFinish(view);

                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // On API 23+ this also fires for failed subresources, so only a main-frame failure
                // shows the empty state. A later onPageFinished can switch back to content.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 lifts the image block set in loadData, so images load only after
                // the document itself.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });
    }



    /**
     * Empty hook that receives the finished WebView. It is called from onPageFinished only when
     * the page title is valid.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands a download off to any app that can view the URL. If none is installed, the
     * ActivityNotFoundException is swallowed and nothing happens.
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
}
