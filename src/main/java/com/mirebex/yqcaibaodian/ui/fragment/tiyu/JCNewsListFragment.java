/*
 * Shows one web page in a WebView, inside a fragment hosted by FragmentContainerActivity and
 * opened through launch with a URL, an optional title and a dimension resource. loadData reads
 * those arguments, picks which title bar is shown, shifts the WebView up by the dimension,
 * configures it and loads the URL, then calls initListener. The client tracks in isPageOk whether
 * a page has finished and sends later link taps out of the view. It also uses the page title to
 * choose between content and the empty state, and injects scripts that hide parts of the page.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * 体育资讯列表详情界面
 *
 */
@SuppressLint("ValidFragment")
public class JCNewsListFragment extends BaseFragment {
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
    /**
     * Argument key for a dimension resource id whose size becomes a negative top margin on the
     * WebView.
     */
    public static final String DIMEN_ID = "dimenId";
    boolean isRedirect = false;
    /**
     * Set to false when a page starts and to true when it finishes; while it is false, navigations
     * load inside this WebView instead of being intercepted.
     */
    boolean isPageOk = false;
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
    protected
    WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * The starting URL from the arguments; the reload button reuses it and link interception
     * compares against it.
     */
    private String mUrl;
    private String webTitle;

    /**
     * A null or empty title selects the container variant without a title bar, so the fragment
     * shows its own bar. A non-empty title uses the default container, whose nav bar then receives
     * the title.
     */
    public static void launch(Activity from, String url, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        // Always y30 when opened from here; loadData turns it into a negative top margin.
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        if (TextUtils.isEmpty(webTitle)) {//无标题栏
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(
                    from, JCNewsListFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, JCNewsListFragment.class, bundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the fragment drives the WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * 加载页面数据
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title there is no host bar (see launch), so the fragment's own bar is shown.
        // Otherwise its own bar is hidden and the host's nav bar takes the title.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        //修改webView上边距
        try {
            int webViewHeight;
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewHeight = 0;
            // The margin is minus the dimension, e.g. a 30px dimension gives a top margin of -30,
            // pulling the WebView up. A missing DIMEN_ID falls back to id 0, so getDimension
            // throws and the catch leaves the layout unchanged.
            webViewHeight -= getResources().getDimension(getArguments().getInt(DIMEN_ID, 0));
            layoutParam.setMargins(0, webViewHeight, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ignored) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 设置应用缓存的最大尺寸
        webseting.setAppCacheMaxSize(8388608);
        // Set only while attached, since getActivity() is null otherwise.
        if (getActivity()!=null){
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE set above, so pages use the default cache
        // rules.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Allows HTTP resources inside HTTPS pages.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();

        // On older releases images stay off during the load and onPageFinished turns them on, so
        // text appears first.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        //加载数据
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        //设置监听
        initListener();
        //重新加载点击
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // A webTitle equal to this literal suppresses nav bar updates, and only a
        // FragmentContainerActivity host receives the title.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    /**
     * 界面监听
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //显示进度
                isPageOk = false;
                // mStateView is inherited from BaseFragment and switches between loading, empty
                // and content.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean loading = false;
                // Intercepts only after a page has finished and only for a URL other than the
                // start one. Returning true stops the WebView from loading the URL itself; false
                // lets it load in place, which covers redirects during the first load.
                if (isPageOk && !url.equals(mUrl)) { //点击页面里面的链接
                    // Any URL beginning with http, including https, stays in the app. Other
                    // schemes go to whatever app handles them, and clearing the component and
                    // selector keeps the intent implicit.
                    if (!(url.startsWith("http") || url.startsWith("https"))) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            // Any failure to start the handler is shown as a toast instead of
                            // propagating.
                            UIUtils.showToast("跳转失败！");
                        }
                    } else {
                        //在新的网页界面中打开
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y60);
                    }
                    loading = true;
                }
                return loading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables the images that were held back during the load on older releases.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                isPageOk = true;
                String title = view.getTitle();
                // The page counts as failed if it has no title, if its title starts with one of
                // three fixed error phrases, or if the title is a substring of the URL, e.g. a
                // title equal to the URL itself.
                boolean iserro = title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title);
                if (iserro) {
                    mStateView.showEmpty();
                } else {
                    // Cuts the title at its first dash, e.g. "Team news - Sports" becomes "Team
                    // news " with the trailing space kept.
                    if (title.contains("-")) {
                        title = title.substring(0, title.indexOf("-"));
                    }
                    //设置Tittle
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //隐藏底部部分内容
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    //执行隐藏方法
                    view.loadUrl("javascript:hideFooter();");
                    //隐藏底部部分内容
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    //执行隐藏方法
                    view.loadUrl("javascript:hideFooter1();");
                    //隐藏底部部分内容
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    //执行隐藏方法
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter3(){var vvv = document.getElementsByClassName('top')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    //隐藏标题
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementById('headerTr'); vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    //隐藏标题
                    view.loadUrl("javascript:function hideFooter6(){var vvv = document.getElementsByClassName('header')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    // hideFooter6 is redefined here and again below, and each call runs the latest
                    // definition. This version hides the nbr elements at odd indexes, e.g. 1, 3
                    // and 5.
                    view.loadUrl("javascript:function hideFooter6(){var vs = document.getElementsByClassName('nbr');for(var i=0;i<vs.length;i++){if(i%2==1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter6();");
                    // Hides each list item whose text contains the given phrase.
                    view.loadUrl("javascript:function hideFooter6(){var vs = document.getElementsByTagName('li');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('竞彩')!=-1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter6();");
                    // Subclass hook that runs after the scripts are queued and before the content
                    // is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors on images or other subresources are ignored; only a main-page failure
                // switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // The progress callback does nothing, so no page progress is displayed.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Hands each download the WebView starts to an app that can view the URL, instead of
     * downloading it in the page. Only ActivityNotFoundException is caught here, unlike in the
     * link handler.
     */
    private class MyWebViewDownLoadListener implements android.webkit.DownloadListener {
        //调起系统下载
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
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

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // Called through the ViewBinder's debounced listener on iv_back, and it closes the whole
        // host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Empty hook for subclasses, called from onPageFinished only when the page passes the title
     * check.
     */
    protected void loadFinish(WebView webView) {
    }
}
