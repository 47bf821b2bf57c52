/*
 * Shows a fixed web page inside a WebView with the app's own loading, empty and content states.
 * The constructor puts the page address and title into the arguments, and loadData reads them
 * back, sets up the WebView, starts the load and then attaches the page listeners through
 * initListener. isPageOk is shared between the listeners: it stays false until a page finishes
 * with a usable title, and until then every navigation stays in this WebView. After that, links
 * other than the start page are sent to another screen or an outside app, and each finished page
 * gets scripts that hide some of its elements.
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
public class CalculatorFootballFragment extends BaseFragment {
    /**
     * isPageOk decides in shouldOverrideUrlLoading whether links are still loaded in place.
     */
    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Keys for the arguments bundle that the constructor fills and loadData reads.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * The address loaded at start; the reload button reloads it and shouldOverrideUrlLoading
     * compares links with it.
     */
    private String mUrl;
    private String webTitle;
    /**
     * Every instance gets the same arguments. The title stored here equals the string
     * setNavBarTitle checks for, so with this title the host's nav bar title is never changed.
     */
    public CalculatorFootballFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(CalculatorFootballFragment.URL, "http://m.sporttery.cn/wap/calculator/?play=hhad");
        bundle.putString(CalculatorFootballFragment.WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(CalculatorFootballFragment.DIMEN_ID, R.dimen.y1);

        setArguments(bundle);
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
        webTitle = getArguments().getString(CalculatorFootballFragment.WEB_TITLE);
        // An empty title shows the in-page title bar with that empty text; any other title hides
        // the bar and passes the title to setNavBarTitle.
        if(TextUtils.isEmpty(webTitle)){
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        }else{
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        final String url = getArguments().getString(CalculatorFootballFragment.URL);
        WebView webView = mWvContent;
        //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置字符编码
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放。在面向使用者的浏览器而言，自动缩放功能是非常好的功能。
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件
        webView.getSettings().setDomStorageEnabled(true);//设置适应Html5 //重点是这个属性
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);//隐藏缩放控件
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//页面自适应内容大小  重点是这个属性
        webView.getSettings().setLoadWithOverviewMode(true);
        //启用webview缓存
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB limit for the app cache.
        long maxSize = 1024 * 1024 * 8;
        webSettings.setAppCacheMaxSize(maxSize);//设置WebView缓存的大小
        // If the fragment is no longer attached, no cache path is set.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

            webSettings.setAppCachePath(appCacheDir);
        }
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE set above, so pages load under the default
        // cache rules.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // On versions above KitKat, http resources may load inside https pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);//允许加载网络图片
        webView.requestFocusFromTouch();//灵活使用webView获取焦点使用requestFocusFromTouch()这个方法。
        // Below KitKat images start off and are turned on in onPageFinished, so the text appears
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//判断4.4及以上版本
            webView.getSettings().setLoadsImagesAutomatically(true);//开启自动加载图片
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);//禁止自动加载图片
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());//设置下载监听
        mUrl = url;
        // The page listeners are attached by initListener after this call.
        mWvContent.loadUrl(mUrl);

        initListener();
        //重新加载
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Checks the stored webTitle rather than the title argument, so when webTitle is the default
     * marker string no title is ever passed to the host, even the page's own title.
     */
    private void setNavBarTitle(String title) {
        if(CalculatorFootballFragment.this.getActivity() instanceof FragmentContainerActivity
                && !"NewCPWebViewMyFragment".equals(webTitle)){
            ((FragmentContainerActivity)CalculatorFootballFragment.this.getActivity()).setNavBarTitle(title);
        }
    }
    /**
     * Passes each download to any app that can view its address, and shows a toast when no app
     * can.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }
    @Override
    protected BasePresenter createPresenter() {
        // The page needs no presenter.
        return null;
    }

    @Override
    public void initListener() {
        //使用WebViewClient类做页面监听
        WebSettings mWebSettings = this.mWvContent.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        this.mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including in-place reloads, shows the loading state.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The first load, and any later load of mUrl itself, stays in this WebView. For
                // example, before any page has finished, a redirect to another address returns
                // false here and loads in place.
                if(!isPageOk || url.equals(mUrl)){
                    return false;
                }else {
                    // Links with another scheme go to an outside app through a browsable view
                    // intent; clearing the component and selector means the system, not the link,
                    // chooses the receiving app.
                    if (!url.startsWith("http") && !url.startsWith("https")) {

                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception ex) {
                            UIUtils.showToast("跳转失败！");
                        }
                    } else {
                        // Web links open in a separate web screen with a fixed title, and the
                        // current page is told to hide its elements of class mask.
                        CPWebViewActivity.launch(CalculatorFootballFragment.this.getActivity(), url, "对阵详情", R.dimen.y30);
                        //内容页跳转不隐藏会有底部
                        view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('mask');var length=xgwz.length;for(var i=0;i<length;i++){xgwz[i].style.display='none'}}");
                        view.loadUrl("javascript:hideFooter4();");

                    }
                }

                // Returning true keeps this WebView on its current page for every link routed
                // above.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();


                // A null title, a known error page title, a title that is part of the url, or an
                // SSL handshake error shows the empty state and returns early, so isPageOk stays
                // false and no scripts run.
                if (title == null || title.startsWith("系统发生错误")|| title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title)||title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return ;
                }

                // Like loadData, an empty webTitle lets the page's own title be shown.
                if(TextUtils.isEmpty(webTitle)){
                    mTvTitle.setText(title);
                    setNavBarTitle(title);
                }else{
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                //这里就是js脚本控制网页都是在onPageFinished里完成的，如果在onPageStarted里面，已经隐藏了控件，就会出现经常出现闪一下的错误，故放到onPageFinished里完成。
                view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");

                view.loadUrl("javascript:hideFooter();");
                view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementById('headerTr'); vvv.style.display='none';}");
                view.loadUrl("javascript:hideFooter5();");
                view.loadUrl("javascript:function hideFooter6(){var vvv = document.getElementsByClassName('header')[0]; vvv.style.display='none';}");
                view.loadUrl("javascript:hideFooter6();");
                view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter3();");
                view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter4();");


                // From now on shouldOverrideUrlLoading sends links away instead of loading them
                // here.
                isPageOk = true;
                // Lets subclasses work on the finished page before the content state is shown.
                loadFinish(view);
                mStateView.showContent();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main page shows the empty state; failed images or scripts
                // leave the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress is not shown, so the progress bar hidden in loadData stays hidden.
        this.mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

    }

    /**
     * Empty here; subclasses may override it.
     */
    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
         getActivity().finish();
    }

}
