/*
 * Shows one mobile web page in a WebView and sends later navigation out of the page. loadData
 * reads the URL, the title and a top-offset dimension from the arguments, configures the WebView
 * and loads the page. It then calls initListener to attach the clients. The WebViewClient reports
 * progress through mStateView. After each good page load it injects scripts that hide page
 * furniture and sets isPageOk. From then on, links other than the start URL open in
 * CPWebViewActivity or an external app. The page itself is not replaced.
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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class CaibbssdpFragment extends BaseFragment {
    /**
     * The no-argument constructor always sets its own arguments. These carry the fixed list URL,
     * the marker title NewCPWebViewMyFragment that setNavBarTitle skips, and the y50 offset.
     */
    public CaibbssdpFragment( ) {
        Bundle bundle = new Bundle();
        bundle.putString(URL,"https://m.caibb.com/StaticHtml/HuoDong/consultingonwebsite/ssdp/alllist.html");
        bundle.putString(WEB_TITLE,"NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y50);
        this.setArguments(bundle);
    }

    /**
     * 启动【热点彩讯】的WEB页面
     */
    public static void launch(Activity from) {
        // Builds the same URL with a real title and the y60 offset. FragmentContainerActivity then
        // hosts the fragment, where setNavBarTitle can show that title.
        Bundle bundle = new Bundle();
        bundle.putString(URL,"https://m.caibb.com/StaticHtml/HuoDong/consultingonwebsite/ssdp/alllist.html");
        bundle.putString(WEB_TITLE,"热点彩讯");
        bundle.putInt(DIMEN_ID, R.dimen.y60);
        FragmentContainerActivity.getInstance().launch(from,CaibbssdpFragment.class, bundle);
    }

    /**
     * URL, DIMEN_ID and WEB_TITLE are the argument keys that loadData reads back. Launchers must
     * use these constants.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar ;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;


    /**
     * The start URL. It is reused by the reload button and compared against in
     * shouldOverrideUrlLoading.
     */
    private String mUrl;

    /**
     * isRedirect is not read or written by the code in this class. isPageOk is set once a page
     * has loaded.
     */
    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * The title from the arguments. When it is non-empty it takes the place of the page's own
     * title.
     */
    private String webTitle;

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // With an empty title the title bar stays visible. Otherwise the bar is hidden and the
        // title goes to the host navigation bar.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = this.getArguments().getString(WEB_TITLE);
        if(TextUtils.isEmpty(webTitle)){
            mTvTitle.setText(webTitle);
        }else{
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }


        try {
            // The WebView fills its parent, but its top margin is the negative of the DIMEN_ID
            // dimension. For example, if that dimension resolved to 50 px, the page's top 50 px
            // would sit above the visible area. If DIMEN_ID is missing, resource id 0 makes
            // getDimension throw, and the catch leaves the layout unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1,-1);
            layoutParam.setMargins(0, (int)(0-getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception localException) {}

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This no-cache mode is later replaced by LOAD_DEFAULT further down. Only the last
        // setCacheMode call takes effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true); //开启DOM存储功能
        mWvContent.getSettings().setSupportZoom(false);// 禁止缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true); //开启DOM存储功能
        // The application cache is capped at 8 MiB (8 * 1024 * 1024 bytes). It lives in the app's
        // private cache directory, which can only be found while an activity is attached.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);  //设置webview H5页面的应用缓存的地址(此为文件系统上的路径)
        }
        webseting.setAllowFileAccess(true); // 允许访问文件
        webseting.setAppCacheEnabled(true);

        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The mixed-content setting only exists on newer APIs, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();

        // Before KitKat, images start off disabled so the text renders first. onPageFinished turns
        // them back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The URL is kept in mUrl so that the reload view and the redirect check both use the same
        // string.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });

    }

    /**
     * Compares the webTitle field, not the title argument. For the default constructor's marker
     * title it returns, so the host's navigation bar keeps its own text.
     */
    private void setNavBarTitle(String title) {
        if("NewCPWebViewMyFragment".equals(webTitle)){
            return;
        }
        if(getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        // JavaScript is enabled again here because the injected hide scripts need it when this
        // method runs on its own.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs at the start of every main load, including the reload button. The state
                // view shows loading until onPageFinished or onReceivedError changes it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page has loaded (redirects included), any URL loads in place;
                // after that only the initial URL does. Non-http schemes go to an external app.
                // http(s) links open a new CPWebViewActivity. Returning true stops this WebView
                // from loading them.
                if(isPageOk && !url.equals(mUrl)){
                    // Any scheme not starting with http, such as "tel:123", goes to whichever app
                    // handles a browsable VIEW intent. If nothing can, the error is caught and a
                    // toast appears.
                    if (!url.startsWith("http")&&!url.startsWith("https")) {
                        try {
                            Intent in = browsableViewIntent(Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }else{
                        CPWebViewActivity.launch(getActivity(),url,"资讯详情", R.dimen.y65);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Undoes the pre-KitKat image deferral from loadData once the page text has
                // loaded.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Titles that look like server or SSL error pages count as a failed load. They
                // show the empty state, and isPageOk is left unchanged.
                if (title != null && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")
                        && !title.contains("525: SSL handshake failed")) {

                    // Cuts the title at "带连线". For example, "X走势图带连线Y" becomes "X走势图".
                    if(title.contains("走势图带连线")){
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty configured title shows the page title in the title bar. Otherwise
                    // the configured title is used for both the view and the navigation bar.
                    if(TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }else{
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // 隐藏网页中的页脚等多余元素
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    // Each function is defined and then called before the next definition. That
                    // order matters because hideFooter2 and hideFooter6 are each defined twice. A
                    // missing element (other than the checked footer and notice_box) throws inside
                    // that function, so only the hides after it in the same function are skipped.
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter2(){var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('m_fuzhi');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    // Setting isPageOk here switches shouldOverrideUrlLoading from loading in
                    // place to opening links outside this WebView. The switch stays on for the
                    // rest of the fragment's life.
                    isPageOk = true;
                    // An extension point that runs after each successful page finish, with the
                    // loaded WebView. It does nothing here.
                    loadFinish(view);
                    mStateView.showContent();
                }else{
                    mStateView.showEmpty();
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state. A failed image or script on
                // a page that otherwise loaded leaves the content shown.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    protected void loadFinish(WebView webView) {

    }

    /**
     * Builds a VIEW intent in the BROWSABLE category. The component is cleared, and on API 15 and
     * up the selector is cleared too. The system then resolves the target only from the action,
     * category and URI.
     */
    private static Intent browsableViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The back button closes the whole host activity, not just this fragment.
        getActivity().finish();
    }


    /**
     * Hands each download URL to an external app through the same browsable VIEW intent. The
     * WebView never downloads the file itself.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = browsableViewIntent(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }
}
