/*
 * Shows a web page in a WebView inside a fragment hosted by FragmentContainerActivity. launch
 * packs the URL, an optional title and a dimension resource id into arguments. loadData reads
 * them, sets up the title, shifts and configures the WebView, loads the URL and then calls
 * initListener. Until a page finishes with an acceptable title, every URL loads in place. After
 * that, other http links open CjcpTrendDetailFragment and other schemes go to external apps. Each
 * finished page has a set of elements hidden by injected JavaScript, and mStateView switches
 * between its loading, content and empty states.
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
 * @title 走势图
 * @describe 走势图
 */
@SuppressLint("ValidFragment")
public class CjcpTrendFragment extends BaseFragment{
    /**
     * Argument keys shared by the constructor, the launch methods and loadData.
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
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    @Bind(R.id.layoutReload)
    TextView mTvReload;

    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    /**
     * The starting URL. shouldOverrideUrlLoading compares against it, and the reload button loads
     * it again.
     */
    private String mUrl;
    private String webTitle;

    boolean isRedirect = false;
    /**
     * Set only in onPageFinished after a page passes the title check. Nothing shown resets it, so
     * from then on link handling stays switched to leaving the view.
     */
    boolean isPageOk = false;


    public CjcpTrendFragment() {
    }

    /**
     * Stores the fixed title marker "NewCPWebViewMyFragment". setNavBarTitle checks for this
     * marker and then skips updating the host's nav bar.
     */
    public CjcpTrendFragment(String url, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
        setArguments(bundle);
    }

    /**
     * With dimenId 0, getDimension in loadData throws. The catch there swallows it, so no margin
     * is applied.
     */
    public static void launch(Activity activity, String url) {
        launch(activity, url, 0);
    }

    public static void launch(Activity activity, String url, int dimenId) {
        launch(activity, url, null, dimenId);
    }

    /**
     * A null or empty title picks the NoTitleBar container. Any other title uses the default
     * container.
     */
    public static void launch(Activity activity, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        if (TextUtils.isEmpty(webTitle)){
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, CjcpTrendFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(activity, CjcpTrendFragment.class, bundle);
        }

    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // An empty title shows the fragment's own bar with that empty text, which onPageFinished
        // later replaces with the page title. A non-empty title hides the own bar and sends the
        // title to the host.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)){
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
         }else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);

        }
        try {
            // A negative top margin equal to the dimension pulls the WebView up over the area
            // above it. For example, a 30px dimension gives a top margin of -30. Any exception
            // here leaves the layout unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        //开启JavaScript支持
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //滚动条覆盖在内容区域内
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //加载页面的编码格式
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //无缓存模式
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);

        mWvContent.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); // 不显示缩放按钮
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // These calls use the same settings object as above. The last call wins, so LOAD_DEFAULT
        // below replaces the earlier LOAD_NO_CACHE.
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath;
        if (getActivity() != null) {
            // The app cache path is set only while the fragment is attached to an activity.
            appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // An SDK version above 19 means 20 or higher. Only then is mixed content allowed in
        // compatibility mode.
        if (Build.VERSION.SDK_INT > 19){
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();

        // Below API 19, images start out not loading automatically. onPageFinished switches them
        // on once the page has finished, so text appears first.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //设置webView下载
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload always goes back to the starting URL, not to the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));

    }

    /**
     * The title is forwarded only when the host is a FragmentContainerActivity and the title
     * argument is not the marker from the two-argument constructor.
     */
    private void setNavBarTitle(String title){
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }
    @Override
    public void initListener() {
        // JavaScript must be on for the javascript: URLs run in onPageFinished.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, redirects included, puts the state view back into its loading
                // state.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page has loaded (redirects included), and for the starting URL,
                // pages load inside this view. Returning true for anything else stops the WebView
                // from loading it itself.
                if (isPageOk && !url.equals(mUrl)) {
                    // goBack returns the view to its previous history entry, and the link opens in
                    // a detail fragment offset by R.dimen.y30.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        view.goBack();
                        CjcpTrendDetailFragment.launch(getActivity(),url,R.dimen.y30);
                    } else {
                        try {
                            // Other schemes go to an external app. Clearing component and selector
                            // leaves resolution to the system by action and category. If no app
                            // handles it, the exception is swallowed.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {

                        }
                    }
                    // Returning true stops the WebView from loading the URL. Returning false lets
                    // it load in place.
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This pairs with the pre-API-19 setting in loadData that starts with images off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !url.contains(title)) {
                    // With no title argument, the page's own title goes to both bars. Otherwise
                    // the title argument is kept.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // 隐藏网页中的页脚等元素
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    view.loadUrl("javascript:function hideFooter7(){document.getElementsByClassName('footer_news_adr')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");

                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    // From this point on, URLs other than mUrl leave this view.
                    isPageOk = true;
                    // A hook that receives the finished view. It is empty here, so subclasses can
                    // override it.
                    loadFinish(view);
                    mStateView.showContent();

                } else {
                    // A failed title check leaves isPageOk unchanged, so links still load in
                    // place.
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame errors switch to the empty state. Failed subresources such as
                // images do not.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress is ignored, so mPbLoading stays hidden after loadData hides it.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    protected void loadFinish(WebView webView) {
    }

    /**
     * Downloads are not handled in the app. The URL goes to a browsable VIEW intent, and if no app
     * handles it, the ActivityNotFoundException is swallowed.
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

    /**
     * The back button finishes the whole host activity, not just this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

}
