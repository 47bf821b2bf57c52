/*
 * Shows a web page in a WebView inside a fragment that FragmentContainerActivity hosts, with a
 * title bar, a loading and empty state view, and a reload action. launch passes a bundle to the
 * container activity, and the constructor sets default arguments; both carry a URL, a title and a
 * dimension id. loadData reads those arguments, hides header views it does not use, pulls the
 * WebView up by the dimension, configures WebView settings, loads the URL and then calls
 * initListener. The WebViewClient that initListener sets drives mStateView: loading when a page
 * starts, empty on error titles or main-frame errors, and content once onPageFinished has set the
 * title and run JavaScript that hides page elements. mHideFooterTimer repeats that hiding for ten
 * seconds, and it is cancelled when a later page finishes and in onDestroy.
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
public class SDCPZiXunDetailFragment extends BaseFragment {


    /**
     * Argument keys that loadData reads. URL is the page to load, WEB_TITLE is a fixed title (when
     * it is empty, onPageFinished shows the page's own title), and DIMEN_ID is a dimension
     * resource whose size becomes the WebView's negative top margin.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * These fields are filled by the generated ViewBinder and set to null on unbind, so they can
     * only be used while the layout is bound.
     */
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

    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Holds the one live element-hiding timer, so that a later page finish or onDestroy can cancel
     * it.
     */
    private CountDownTimer mHideFooterTimer;

    /**
     * Opens the page in a container activity that has no title bar of its own, with an empty title
     * so the page's title is shown, and R.dimen.y1 as the top offset.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, SDCPZiXunDetailFragment.class, bundle);
    }
    /**
     * Default arguments for a fragment created without launch. The title string is a marker:
     * setNavBarTitle returns early for it, so the container's nav bar never shows it.
     */
    public SDCPZiXunDetailFragment(){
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
     * Finishes the whole host activity, not just this fragment.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * The annotation covers the API 21 calls that initListener reaches, such as
     * WebResourceRequest.isForMainFrame in onReceivedError.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // mStateView shows loading progress instead, so the progress bar and the two header icons
        // stay hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title, the title bar in the layout stays and gets the empty text until
        // onPageFinished fills it from the page. With a given title, that bar is hidden and the
        // title goes to the container's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // 不解析标题栏
        try {
            RelativeLayout.LayoutParams layoutParam;
            layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The negative top margin pulls the WebView up by the dimension's pixel size, so the
            // top of the page sits under the view above it. For a size of 45.7 px the margin
            // becomes -45, because the int cast truncates toward zero. With no DIMEN_ID, getInt
            // returns 0 and getDimension throws Resources.NotFoundException; the empty catch then
            // leaves the layout params unchanged.
            float topMarginDp = 0 - getResources().getDimension(getArguments().getInt(DIMEN_ID,0));
            layoutParam.setMargins(0, (int) topMarginDp, 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {
        }

        // 使能 Javascript 获取js 对象
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 默认编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT, set further down on the same settings object, replaces this mode, so
        // LOAD_DEFAULT is the one in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不创建新的窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用数据库和存储
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // 设置WebView缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // The app cache may grow to 8 * 1024 * 1024 = 8,388,608 bytes. Its path is a private app
        // directory and is set only while the fragment is attached to an activity.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // 根据cache-control决定是否从网络上取数据
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images are blocked while the page loads, so text renders first.
        // onProgressChanged lifts the block at 100 percent.
        mWvContent.getSettings().setBlockNetworkImage(true);
        // 触摸焦点起作用
        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off and onPageFinished turns it on. From 19
        // on, it is on from the start.
        if (Build.VERSION.SDK_INT >= 19) {
            //4.4及以上
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            //4.4以下
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is kept so the reload button loads the first URL again, not whatever page the user
        // has navigated to.
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);
        // The clients are set after loadUrl has been called, in the same call of loadData.
        initListener();
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    private void setNavBarTitle(String webTitle) {
        // This checks the field this.webTitle, not the parameter, so the default marker title is
        // never pushed to the nav bar. The title reaches the nav bar only when the host is a
        // FragmentContainerActivity.
        if ("NewCPWebViewMyFragment".equals(this.webTitle)) return;

        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(webTitle);
        }
    }

    /**
     * Installs the page and progress callbacks on mWvContent. loadData calls it after the URL load
     * has been requested.
     */
    @Override
    public void initListener() {
        // 使能 Javascript 获取js 对象
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including links followed inside the WebView, switches the
                // state view back to loading.
                mStateView.showLoading();
                new CountDownTimer(10 * 1000, 500) {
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
                // Returning true cancels the navigation, but only for this one exact address; any
                // other URL, including the same address without its trailing slash, falls through
                // to the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the image loading that was switched off at setup on devices below API
                // 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String titleok = view.getTitle();
                // The title is cut at its first hyphen, so "Daily news-Portal" becomes "Daily
                // news".
                if (titleok != null && titleok.contains("-")) {
                    int index = titleok.indexOf("-");
                    titleok = titleok.substring(0, index);
                }
                // A null title or a known error-page title shows the empty state, and the return
                // skips both the title update and the element hiding.
                if (titleok == null || titleok.startsWith("系统发生错误") || titleok.startsWith("找不到网页") || titleok.startsWith("网页无法打开") || titleok.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // Drops "带连线" and everything after it, so "X走势图带连线" becomes "X走势图".
                if (titleok != null && titleok.contains("走势图带连线")) {
                    int index = titleok.indexOf("带连线");
                    titleok = titleok.substring(0, index);
                }
                // An empty argument title shows the page's title in the layout's bar. Otherwise
                // the fixed title is shown in that bar and sent to the nav bar.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(titleok);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }


                // 页面加载后10秒内反复隐藏页脚等元素
                if (mHideFooterTimer != null) mHideFooterTimer.cancel();
                // The timer ticks every 500 ms for 10 s, which is about 20 ticks. Each tick
                // redefines the global hideFooter1 four times and calls it right after each
                // definition, so each call runs the definition just before it. Each snippet is a
                // separate loadUrl, so when a snippet fails because its element is missing, the
                // snippets after it still run.
                mHideFooterTimer = new CountDownTimer(10 * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){var imgs = document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){if(imgs[i].src.indexOf('W020180117514177215892.gif')!=-1){imgs[i].style.display='none';break;}}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('media_span').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('MsoNormal')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }
                    @Override
                    public void onFinish() {

                    }
                }.start();
                // Runs the same four hiding steps once more here, without waiting for the timer.
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){var imgs = document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){if(imgs[i].src.indexOf('W020180117514177215892.gif')!=-1){imgs[i].style.display='none';break;}}}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('media_span').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('MsoNormal')[0].style.display='none';}");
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

                // The content is shown only after the hiding scripts have been queued on the
                // WebView.
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload receives errors for any request the page makes. The empty state is
                // shown only for main-frame errors.
                if (request.isForMainFrame()) mStateView.showEmpty();
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once loading reaches 100, so images load
                // after the rest of the page.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    protected void loadFinish(WebView view) {
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the timer from calling loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideFooterTimer != null) mHideFooterTimer.cancel();
        super.onDestroy();
    }

    /**
     * An inner class, so it can call the enclosing fragment's startActivity.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // The download is handed to whatever activity handles ACTION_VIEW for the URL. If none
            // exists, the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }


}
