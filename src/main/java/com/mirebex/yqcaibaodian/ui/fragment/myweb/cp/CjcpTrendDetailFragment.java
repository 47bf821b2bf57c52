/*
 * Shows a web page inside a fragment hosted by FragmentContainerActivity, configures the WebView
 * and then restyles each page it loads. launch packs the url, an optional title and a dimension
 * resource id into the arguments and picks a container with or without a title bar. The loadData
 * override reads those arguments, sets up the WebView, starts loading the url and calls
 * initListener to attach the page client. That client records in isonPageFinished whether any page
 * has finished, which decides how later link taps are handled. Once a page finishes, the client
 * sets a title and runs scripts that hide parts of the page.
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
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * The lint suppression covers the constructor with arguments. The framework recreates a fragment
 * through the no-argument constructor, so everything needed later is kept in the arguments bundle
 * rather than in fields.
 */
@SuppressLint("ValidFragment")
public class CjcpTrendDetailFragment extends BaseFragment{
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
    protected View viewTitleBar;//导航条view

    /**
     * The first url loaded, and the one the reload view loads again. shouldOverrideUrlLoading lets
     * the WebView itself load only a url equal to this one.
     */
    private String mUrl;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    /**
     * Set to true by the first onPageFinished and never reset here. Until then, http(s) links
     * other than mUrl get a no-data dialog instead of opening a new screen.
     */
    private boolean isonPageFinished = false;
    private String webTitle;
    boolean isRedirect = false;
    boolean isPageOk = false;//是否网页加载成功
    public CjcpTrendDetailFragment() {
    }
    /**
     * Stores the url and dimension id as launch does, but with a fixed marker title. Because that
     * marker is not empty, loadData hides the fragment's bar, and setNavBarTitle skips the
     * activity title when webTitle equals the marker.
     */
    public CjcpTrendDetailFragment(String url,int DimenId) {
        Bundle args = new Bundle();
        args.putString(URL,url);
        args.putString(CjcpTrendDetailFragment.WEB_TITLE,"NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, DimenId);
        setArguments(args);
    }
    /**
     * Passes a dimension id of 0 and, through the next overload, a null title, so the page opens
     * in the container without a title bar.
     */
    public static void launch(Activity from, String url) {
        launch(from, url, 0);
    }
    public static void launch(Activity from, String url,int DimenId) {
        launch(from,url,null,DimenId);
    }
    /**
     * A null or empty title selects the NoTitleBar container, and any other title uses the default
     * container. The title is also stored so loadData can choose which bar to show.
     */
    public static void launch(Activity from, String url,String webTitle, int DimenId) {
        Bundle args = new Bundle();
        args.putString(URL,url);
        args.putString(WEB_TITLE,webTitle);
        args.putInt(DIMEN_ID, DimenId);
        if(TextUtils.isEmpty(webTitle)){
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, CjcpTrendDetailFragment.class, args);
        }else {
            FragmentContainerActivity.getInstance().launch(from, CjcpTrendDetailFragment.class, args);
        }
    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return (R.layout.activity_web_view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // A non-empty title hides the fragment's own bar and goes to the activity's nav bar. An
        // empty title shows the fragment's bar with empty text, which onPageFinished later fills
        // from the page title.
        webTitle=getArguments().getString(WEB_TITLE);
        if(TextUtils.isEmpty(webTitle)){
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        }else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Pulls the WebView up with a negative top margin equal to the DIMEN_ID dimension; for
        // example, a dimension of 30px gives a top margin of -30. With the default id 0,
        // getDimension throws a not-found exception, the catch swallows it, and the WebView keeps
        // its existing layout params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int Dimen = (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID,0)));
            layoutParam.setMargins(0, Dimen, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception e){
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // setCacheMode is called again below with LOAD_DEFAULT, and that later call is the one in
        // effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 开启DOM storage API 功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        // 关闭webview中缩放按钮
        mWvContent.getSettings().setSupportZoom(false);
        // 设置不用系统具体缩放按钮
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        // 开启DOM storage API 功能
        webseting.setDomStorageEnabled(true);
        // 开启Application CachesAPI
        webseting.setAppCacheMaxSize(8*1024*1024);
        // 获取缓存路径
        if(getActivity()!=null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            // 设置Application CachesAPI缓存路径
            webseting.setAppCachePath(appCacheDir);
        }
        // 设置是否可以访问用户本地文件系统
        webseting.setAllowFileAccess(true);
        webseting.setAllowFileAccessFromFileURLs(false);
        webseting.setAllowUniversalAccessFromFileURLs(false);
        // 开启Application CachesAPI功能
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The mixed-content setting lets https pages load http resources such as images.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, images start disabled and onPageFinished turns them on, so text renders
        // first. From API 19 on, images load with the page.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Download links are handed to other apps instead of being fetched by the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view reloads the original url, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }
    /**
     * Updates the hosting activity's title only when that activity is a FragmentContainerActivity
     * and webTitle is not the constructor's marker. The condition tests the webTitle field, not
     * the title passed in.
     */
    private void setNavBarTitle(String title) {
        if(!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
        }
    }

    /**
     * Installs the page client and an empty chrome client. loadData calls this after loadUrl, and
     * JavaScript is enabled again here.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the loading state. onPageFinished then moves it to
                // content or empty, and a main-frame error moves it to empty.
                mStateView.showLoading();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns false only for mUrl itself, so the WebView loads it; every other url is
                // handled here and does not load in this WebView. Non-http schemes go to an
                // outside app. An http(s) link opens a new instance of this fragment with
                // dimension y30, except before the first page finishes, when a dialog appears, and
                // for one login path, which only shows a toast.
                boolean overrideurl = false;
                if (!url.equals(mUrl)) {
                    overrideurl = true;
                    // A url that does not start with http, such as tel: or an app scheme, is sent
                    // as a VIEW intent, and clearing the component and selector leaves the match
                    // to the uri itself. startActivity throws when no app handles the scheme, and
                    // the catch turns that into a toast.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                            UIUtils.showToast("跳转失败！");
                        }

                    } else if (!isonPageFinished) {
                        DialogUtils.confirmOfOneBtn(getActivity(), "暂无数据！");
                    } else {
                        // The chart path and every other url launch the same way; only the login
                        // path below differs.
                        if (url.contains("m.cjcp.com.cn/zst")) {
                            launch(getActivity(), url, R.dimen.y30);
                        } else if (url.contains("caipiaow.com/index.php?&m=user&a=login")) {
                            UIUtils.showToast("功能维护中！");
                            return overrideurl;
                        } else {
                            launch(getActivity(), url, R.dimen.y30);
                        }
                    }
                }
                return overrideurl;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns images back on for older devices where loadData started with them off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                isonPageFinished = true;
                String title = view.getTitle();
                // A null title, or one of these error-page titles, shows the empty state and skips
                // both the title update and the scripts.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // This page reports its own url as its title, so a fixed label replaces it.
                    if (title.equals("https://m.cjcp.com.cn/jsq/")) {
                        title = "倍投计算器";
                    }
                    // Page titles are trimmed. "【ABC】 rest" becomes "ABC" through substring(1, 4).
                    // "Trend - Site" is cut before its first hyphen through substring(0, 6),
                    // giving "Trend " with the trailing space kept.
                    if (title.contains("】")) {
                        title = title.substring(title.startsWith("【") ? 1 : 0, title.indexOf("】"));
                    } else if (title.contains("-")) {
                        title = title.substring(0, title.indexOf("-"));
                    }
                    // The page title is used only when no title came in the arguments; otherwise
                    // the argument title wins on every page.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each snippet defines a function and then calls it, each step in its own
                    // loadUrl call. The snippets hide elements by id, class or tag, including
                    // every img element and iframes from one ad host. Each javascript: call runs
                    // on its own, so one that finds no element does not stop the rest.
                    view.loadUrl("javascript:function hideFooter5()" +
                            "{var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    view.loadUrl("javascript:function hideFooter6()" +
                            "{var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter7()" +
                            "{var xgwz = document.getElementsByClassName('wraps')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");
                    view.loadUrl("javascript:function hideFooter8()" +
                            "{var imgs = document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){imgs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter8();");
                    view.loadUrl("javascript:function hideFooter9()" +
                            "{var xgwz = document.getElementsByClassName('fl clone_btn btn')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter9();");
                    view.loadUrl("javascript:function hideFooter10()" +
                            "{var vvv = document.getElementsByClassName('zj_list')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter12()" +
                            "{var vs = document.getElementsByTagName('iframe');for(var i=0;i<vs.length;i++){if(vs[i].src.indexOf('https://pos.baidu.com') != -1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter12();");
                    view.loadUrl("javascript:function hideFooter11()" +
                            "{var vvv = document.getElementsByClassName('info_list')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    view.loadUrl("javascript:function hideFooter13()" +
                            "{var vvv = document.getElementsByClassName('impor_nav')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter13();");
                    view.loadUrl("javascript:function hideFooter14()" +
                            "{var vvv = document.getElementsByClassName('ssc_page')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter14();");
                    view.loadUrl("javascript:function hideFooter15()" +
                            "{var vvv = document.getElementsByClassName('footer_b')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter15();");
                    view.loadUrl("javascript:function hideFooter16()" +
                            "{document.getElementsByClassName('footer_news_adr')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter16();");
                    // Replaces window.alert with a function that only adds and removes a hidden
                    // empty iframe, so page alerts show no dialog.
                    view.loadUrl("javascript:window.alert = function(name){var iframe = document.createElement(\"IFRAME\");" +
                            "iframe.style.display=\"none\";" +
                            "iframe.setAttribute(\"src\", 'data:text/plain,');" +
                            "document.documentElement.appendChild(iframe);" +
                            "iframe.parentNode.removeChild(iframe);}");
                    // This snippet checks that footer and notice_box exist before hiding them; the
                    // tzds_game lookup has no such check.
                    view.loadUrl("javascript:function hideFooter()" +
                            "{var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2()" +
                            "{var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3()" +
                            "{var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4()" +
                            "{var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    // loadFinish is an empty hook that subclasses can override. It runs after the
                    // scripts are queued and before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors switch to the empty state, so failed subresources such as
                // images or ads leave the page visible.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // The empty chrome client shows no progress, so mPbLoading stays hidden as loadData left
        // it.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }
    protected void loadFinish(WebView webView) {
    }
    /**
     * webview 下载监听。
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        /**
         * Opens the download url as a browsable VIEW intent in whichever app matches it. Only
         * ActivityNotFoundException is caught, and it becomes a toast.
         */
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
                UIUtils.showToast("跳转失败！");
            }
        }
    }
    /**
     * Finishes the whole hosting activity rather than just removing this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
