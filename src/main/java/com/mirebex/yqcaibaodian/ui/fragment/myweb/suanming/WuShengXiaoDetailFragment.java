/*
 * Shows a web page in a fragment with a title bar, a progress bar, a reload button and a state
 * view. The no-arg constructor supplies default arguments, and launch hands its own bundle to the
 * container activity. loadData reads the arguments, configures the WebView, starts loading the URL
 * and then calls initListener to attach the page callbacks. The WebViewClient moves mStateView
 * through its loading, content and empty states, hides page elements with injected scripts and
 * sets the title from the page. The WebChromeClient unblocks network images at full progress, and
 * onDestroy cancels the timer started on each page load.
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
public class WuShengXiaoDetailFragment extends BaseFragment{


    /**
     * Argument keys shared by the constructor, launch and loadData; loadData and setNavBarTitle
     * read back the values stored under them.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * DIMEN_ID holds a dimension resource id whose size becomes a negative top margin on the
     * WebView.
     */
    public static final String DIMEN_ID = "dimenId";
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    private String mUrl;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    private String webTitle;


    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Replaced on every page start and cancelled in onDestroy, so at most one timer is running at
     * a time.
     */
    private CountDownTimer mHideTimer;
    /**
     * Fills the arguments with a default URL, the marker title NewCPWebViewMyFragment and
     * dimension y46. setNavBarTitle treats that marker title as a sign that the host's nav bar
     * must be left alone.
     */
    public WuShengXiaoDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }


    /**
     * Opens this fragment in FragmentContainerActivity without the container's title bar. The
     * empty title makes loadData use the fragment's own title text, which onPageFinished later
     * fills from the page title. The y33 dimension sets how far the WebView is shifted up.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WuShengXiaoDetailFragment.URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y33);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, WuShengXiaoDetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns null because all the work here goes through the WebView and its callbacks.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * Configures the WebView from the arguments, then starts the load. loadUrl only starts
     * loading, so the clients that initListener sets right after it are in place before their
     * callbacks fire.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title, the fragment's own title text is used and is set from the page in
        // onPageFinished. Otherwise the fragment's title bar is hidden and the host's nav bar gets
        // the argument title.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // A negative top margin the size of the DIMEN_ID dimension pulls the WebView up. For
        // example, a 46px dimension gives setMargins(0, -46, 0, 0). If DIMEN_ID is missing it
        // defaults to 0, getDimension(0) throws, and the catch leaves the layout as inflated.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        // JavaScript must stay on: the javascript: URLs injected in onPageFinished run only when
        // scripts are enabled.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This no-cache mode is overridden by the LOAD_DEFAULT call further down, which is the
        // mode actually in effect.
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
        // The app cache is capped at 8 MB (1024 * 1024 * 8 = 8,388,608 bytes). It is stored in the
        // app-private "cache" directory only when an activity is attached.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        //设置缓存路径
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        // 可以读取文件缓存(manifest生效)
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            //LOLLIPOP（安卓5.0）及以上系统WebView默认不支持同时https和http混合模式，这里允许混合内容加载。
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until the chrome client sees progress 100, so the page text
        // loads first and the images follow.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // On KitKat and newer, images load automatically. On older versions onPageFinished turns
        // automatic loading on after the first page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true); //4.4以上的版本。
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false); //4.4以下的版本
        }
        // Downloads started by a page are handed to other apps rather than saved by this WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The URL is kept in mUrl so that the reload button can request it again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // Reload always goes back to the argument URL, not to whatever page the user has navigated
        // to.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Updates the host's nav bar only when the host is a FragmentContainerActivity and the field
     * webTitle is not the constructor's marker value. The test reads the field, not the title
     * parameter.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is handed to whichever app handles ACTION_VIEW. If none does,
            // startActivity throws ActivityNotFoundException, which is caught here and the download is skipped.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Installs the WebViewClient and WebChromeClient that drive the state view, the title and
     * image loading for every page this WebView loads, including links the user follows.
     */
    @Override
    public void initListener() {

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new
                                            WebViewClient() {

                                                @Override
                                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                                    // Each page start, link clicks and redirects
                                                    // included, puts the state view back into loading
                                                    // until onPageFinished or onReceivedError changes
                                                    // it.
                                                    mStateView.showLoading();

                                                    // Cancelling the previous timer before replacing it
                                                    // keeps at most one timer alive across quick
                                                    // successive page starts.
                                                    if (mHideTimer != null) {
                                                        mHideTimer.cancel();
                                                    }
                                                    mHideTimer = new CountDownTimer(10000, 500) {
                                                        public void onTick(long millisUntilFinished) {


                                                        }

                                                        public void onFinish() {

                                                        }
                                                    }.start();
                                                }

                                                @Override
                                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                    // Returning true for this one exact address keeps
                                                    // the WebView from navigating there. Any other
                                                    // address, even one that differs only in path or
                                                    // query, gets the default handling and loads in this
                                                    // WebView.
                                                    if (url!= null && url.equals("https://m.meiguoshenpo.com/")) {
                                                        return true;
                                                    }
                                                    return super.shouldOverrideUrlLoading(view, url);
                                                }

                                                @Override
                                                public void onPageFinished(WebView view, String url) {
                                                    // Turns on automatic image loading after the first
                                                    // page finishes on pre-KitKat devices, where
                                                    // loadData left it off.
                                                    if (!view.getSettings().getLoadsImagesAutomatically()) {
                                                        view.getSettings().setLoadsImagesAutomatically(true);
                                                    }
                                                    // The title is cut before its first hyphen, trailing
                                                    // space kept: "Tiger - Site" becomes "Tiger ", and
                                                    // "-Site" becomes an empty string.
                                                    String title = view.getTitle();
                                                    if (title != null && title.contains("-")) {
                                                        title = title.substring(0, title.indexOf("-"));
                                                    }
                                                    // A null title, or one starting with a known error
                                                    // text, counts as a failed load and shows the empty
                                                    // state. The checks run on the already-cut title, so
                                                    // only its part before the first hyphen is tested.
                                                    if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                                                        mStateView.showEmpty();
                                                    } else {
                                                        // 走势图标题去掉"带连线"部分
                                                        if (title.contains("走势图带连线")) {
                                                            // For example, "X走势图带连线" becomes "X走势图"; anything
                                                            // after "带连线" is dropped too.
                                                            title = title.substring(0, title.indexOf("带连线"));
                                                        }
                                                        // An empty argument title makes the title bar
                                                        // visible and shows the page's title. A non-empty
                                                        // argument title replaces the page's title on every
                                                        // page load.
                                                        if (TextUtils.isEmpty(webTitle)) {
                                                            viewTitleBar.setVisibility(View.VISIBLE);
                                                            mTvTitle.setText(title);
                                                        } else {
                                                            mTvTitle.setText(webTitle);
                                                            setNavBarTitle(webTitle);
                                                        }
                                                        // Each pair of calls redefines hideFooter1 and runs
                                                        // it, hiding one element by class or tag. If the
                                                        // page has no such element, the indexed lookup is
                                                        // undefined and that one script throws inside the
                                                        // page; the later pairs still run.
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('annot')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");

                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('baiduimageplusm-title-img-only')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        // This definition loops over the iframes, so every
                                                        // iframe on the page is hidden, not only the first.
                                                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('interopt')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('comment')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ice ice_7 list list1')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        // Index 1 hides the second element that has both
                                                        // classes and leaves the first one visible.
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list list1')[1].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list list2 drop_list')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_plus')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_home')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_top')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        // Only the first footer element on the page is
                                                        // hidden.
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list drop_list')[0].style.display='none';}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        //---------页面下执行JS--------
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
                                                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                                                        view.loadUrl("javascript:hideFooter1();");
                                                        //这个方法子类实现
                                                        loadFinish(view);
                                                        // Content is shown only on this branch; the
                                                        // error-title branch above leaves the state view
                                                        // empty.
                                                        mStateView.showContent();
                                                    }
                                                }

                                                @Override
                                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                                    super.onReceivedError(view, request, error);
                                                    // Only main-frame failures show the empty state. A
                                                    // failed sub-resource such as an image or script
                                                    // leaves the page and state view as they are.
                                                    if (request.isForMainFrame()) {
                                                        mStateView.showEmpty();
                                                    }
                                                }

                                            });
        mWvContent.setWebChromeClient(new

                                              WebChromeClient() {

                                                  @Override
                                                  public void onProgressChanged(WebView view, int newProgress) {
                                                      // At 100 percent the image block set in loadData is
                                                      // lifted, so images begin loading. The check runs
                                                      // against mWvContent, the only WebView these clients
                                                      // are attached to.
                                                      if (newProgress == 100) {
                                                          mWvContent.getSettings().setBlockNetworkImage(false);
                                                      }
                                                  }
                                              });

    }

    /**
     * Hook called from onPageFinished after the clean-up scripts are queued and before content is
     * shown. Subclasses override it; here it does nothing.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancels the page-load timer before the fragment is destroyed, so it does not outlive it,
        // and nulls the field.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * The back button finishes the whole host activity, not just this fragment, and calls
     * getActivity() without a null check.
     */
    @OnClick(R.id.iv_back)

    public void onViewClicked() {
        getActivity().finish();
    }

}
