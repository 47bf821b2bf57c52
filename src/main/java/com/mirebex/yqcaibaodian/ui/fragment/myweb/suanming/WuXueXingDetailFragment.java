/*
 * Shows one web page in a WebView, taking the URL, an optional title and a top-offset dimension
 * from the fragment arguments. loadData runs first: it reads the arguments, chooses between the
 * layout's own title bar and the host activity's nav bar, pulls the WebView up by a negative
 * margin, sets up the WebView, loads the URL and then calls initListener. The WebViewClient
 * switches mStateView to loading when a page starts and restarts mHideTimer. When a page finishes,
 * it takes a title from the page and either shows the content or the empty state, and on the
 * content path it runs injected scripts that hide page elements. Network images stay blocked until
 * the WebChromeClient sees progress reach 100. onDestroy cancels the timer that onPageStarted
 * creates.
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
public class WuXueXingDetailFragment extends BaseFragment {

    /**
     * Argument keys written by the constructor and by launch, and read back in loadData.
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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    /**
     * Kept so the reload button can load the starting URL again.
     */
    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Replaced on every page start and cancelled in onDestroy, so at most one timer is live.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments for instances made with this constructor; the title value given here is
     * the one setNavBarTitle refuses to forward to the host.
     */
    public WuXueXingDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Passes an empty title, so loadData keeps the layout's own title bar and onPageFinished fills
     * it from the page title.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y33);
        // The host activity is opened with no title bar of its own, and the fragment is created
        // there from the bundle built above.
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, WuXueXingDetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // An empty title keeps the in-layout bar, with blank text until onPageFinished sets it; a
        // non-empty title hides that bar and goes to the host's nav bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // The negative top margin moves the WebView up over the title area. For example, a
        // dimension of 46 px gives a margin of -46. If DIMEN_ID is absent, getInt returns 0 and
        // getDimension(0) throws; the catch then leaves the layout params unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
            //带标题的无需处理
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);  //设置可以运行JS脚本
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON); //设置是否开启插件
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        //设置缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // Caps the app cache at 8 MiB (1024 * 1024 * 8 = 8388608 bytes).
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The cache path is only set while the fragment is attached, because getActivity is null
        // otherwise.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This call comes after the LOAD_NO_CACHE call above, and the last call wins, so the
        // WebView uses the default cache mode.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Greater than KITKAT means API 21 or later, where setMixedContentMode exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Blocks image downloads so text renders first; the WebChromeClient lifts the block once
        // progress reaches 100.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // From API 19 up, images load automatically. Below that they start off, and onPageFinished
        // turns them on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The clients that react to this load are installed by initListener, which is called next
        // in this same method.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();


        // Reloads the starting URL, not whatever page the user has navigated to since.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Does nothing when the title is the constructor's default or when the host is not a
     * FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    /**
     * Sets up both clients on the WebView; loadData calls this right after the first loadUrl.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);  //设置可以运行JS脚本
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every page start, including each hop of a redirect chain, so the
                // loading state comes back on each navigation.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Any earlier timer is cancelled first; the new one runs for 10000 ms, ticking
                // every 500 ms.
                mHideTimer = new CountDownTimer(10000, 500) { //第一个参数表示总时间, 第二个表示间隔时间.
                    //每隔500 miliseconds执行一次onTick() .
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {


                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from opening this one address. Every other URL
                // falls through to the default, which returns false and lets the WebView load it.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on after the first finished page, which matters on devices
                // below API 19 where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // The title is cut at the first '-', so "Name-Site" becomes "Name". A title
                // without '-' is kept whole.
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title or a known error-page title leads to the empty state, and the
                // scripts are not injected.
                if (title != null && !title.startsWith("系统发生错误")) {
                    if (!title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                        // For example, "X走势图带连线" becomes "X走势图".
                        if (title.contains("走势图带连线")) {
                            title = title.substring(0, title.indexOf("带连线"));
                        }
                        // Without a fixed title the in-layout bar is shown again with the page
                        // title; with one, the fixed title is used in both places.
                        if (TextUtils.isEmpty(webTitle)) {
                            viewTitleBar.setVisibility(View.VISIBLE);
                            mTvTitle.setText(title);
                        } else {
                            mTvTitle.setText(webTitle);
                            setNavBarTitle(webTitle);
                        }
                        //隐藏网页中不需要显示的元素
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('annot')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('baiduimageplusm-title-img-only')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every iframe, not only the first one.
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");


                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('interopt')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('comment')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ice ice_7 list list1')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Index 1 hides the second element with this class list, not the first.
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
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list drop_list')[0].style.display='none';}");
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
                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){6666666666}");
                        view.loadUrl("javascript:hideFooter1();");


                        // The subclass hook runs before the content is shown, and only for pages
                        // whose title passed the checks above.
                        loadFinish(view);
                        mStateView.showContent();
                    } else {
                        mStateView.showEmpty();
                    }
                } else {
                    mStateView.showEmpty();
                }
            }

            // Only a failed main document, not other requests of the page, switches to the empty
            // state. A later onPageFinished can still switch it back to content.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block that loadData set, once the page reports full progress.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });
    }

    /**
     * Empty here; subclasses can override it to act on a page that has loaded successfully.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelled before super.onDestroy so no timer outlives the fragment.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Also wired by the generated binder through a debounced listener; finishes the host activity,
     * not just this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Non-static inner class because it calls the fragment's startActivity.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {


        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are handed to whichever app handles ACTION_VIEW for the URL. If none is
            // installed, the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 无可处理的应用
            }
        }

    }
}
