/*
 * Shows a web page inside a WebView hosted by the app's fragment container and hides parts of that
 * page by injecting JavaScript. The arguments carry the URL, a title and a dimension resource.
 * loadData reads them, configures the WebView, loads the URL and then calls initListener to attach
 * the clients. The WebViewClient drives the shared state view: loading on page start, content or
 * empty when the page finishes, and empty on a main-frame error. A CountDownTimer started on each
 * page start repeats the hiding scripts while the page loads, and onDestroy cancels it.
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
public class ShengRiDetailFragment extends BaseFragment {

    /**
     * Argument keys read by loadData; both launch and the constructor fill all three.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";

    public static final String DIMEN_ID = "dimenId";

    /**
     * Kept so that the reload view can load the same URL again.
     */
    private String mUrl;
    private String webTitle;


    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    protected
    @Bind(R.id.wv_content)
    WebView mWvContent;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.lay_title_bar)
    protected
    View viewTitleBar;
    boolean isRedirect = false;
    boolean isPageOk = false;
    private CountDownTimer countDownTimer;

    /**
     * Default arguments for a fragment created without launch: a fixed URL, the title
     * "NewCPWebViewMyFragment" (which setNavBarTitle skips) and R.dimen.y46 as the upward shift.
     */
    public ShengRiDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * Opens the fragment in a container activity with no title bar. The empty title makes loadData
     * keep the fragment's own bar, which onPageFinished later fills with the page title, and
     * R.dimen.y35 sets the shift.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ShengRiDetailFragment.class, bundle);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);

        // With an empty title the bar stays and is filled later from the page title. A non-empty
        // title hides the bar and goes to the host's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // The top margin is the dimension made negative; for example, a dimension of 46 px gives a
        // margin of -46. With no DIMEN_ID, looking up id 0 throws Resources.NotFoundException, the
        // catch swallows it and the WebView keeps its layout params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);//上移网页以遮住其顶部区域
        } catch (Exception e) {

        }

        //支持js  
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //设置滚动条的样式  
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        //其他细节操作  
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式


        // LOAD_DEFAULT, set further down, replaces this cache mode, so that later call is the one
        // in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        mWvContent.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小


        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of app cache, kept in the app-private "cache"
        // directory only when an activity is attached.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100 and lifts the block.
        mWvContent.getSettings().setBlockNetworkImage(true);//把图片加载放在最后来加载渲染

        mWvContent.requestFocusFromTouch();

        // Below API 19 images are not loaded automatically until onPageFinished turns this back
        // on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads go to MyWebViewDownLoadListener instead of being handled by the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view loads the saved starting URL, not the page last shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Checks the webTitle field, not the argument, against the default title. It acts only when
     * the host is a FragmentContainerActivity; otherwise the call does nothing.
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
                mStateView.showLoading();

                // 10000 ms at 500 ms ticks is about 20 passes. Each pass re-hides elements the
                // page inserts after it loads. A new timer starts on every page start and replaces
                // the previous one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair first defines hideFooter1 and then calls it, so every call
                        // runs the definition just before it. When a selector finds nothing,
                        // indexing [0] yields undefined and that script throws. Only that element
                        // is skipped, because each loadUrl runs on its own.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading this one exact URL; every other
                // URL gets the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Restores automatic image loading that loadData turned off below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                // Cuts the title at its first hyphen; for example, "Result-Site" becomes "Result".
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, or one that starts with any of the listed error texts or contains
                // the SSL failure text, counts as a failed load and shows the empty state.
                if ((title != null && !title.startsWith("系统发生错误") &&
                        !title.startsWith("找不到网页") &&
                        !title.startsWith("网页无法打开") &&
                        !title.contains("525: SSL handshake failed"))) {
                    // Drops the trailing "带连线"; for example, "X走势图带连线" becomes "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // The same split as in loadData: an empty webTitle shows the bar with the page
                    // title, otherwise the fixed title is kept.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Repeats the timer's hiding scripts, with one added script that hides the
                    // first p element whose text contains a given domain. Running them here also
                    // covers a page that finishes after its timer has ended.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");



                    view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');for(var i=0;i<ps.length;i++){if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){ps[i].style.display='none';break;}}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Runs the subclass hook before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called for sub-resources too, so only a failed main-frame
                // request switches to the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });


        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the block set in loadData. This can happen on every page that reaches 100
                // and has no further effect once lifted.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }

            }
        });
    }

    /**
     * Empty hook that onPageFinished calls after a load it treats as successful; subclasses can
     * override it to act on the finished page.
     */
    protected void loadFinish(WebView view) {

    }

    /**
     * Downloads are not saved. The URL goes to whatever app handles ACTION_VIEW, and nothing
     * happens if none does.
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

    @Override
    public void onDestroy() {
        // Stops the ticking scripts so they no longer run against the WebView once the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
