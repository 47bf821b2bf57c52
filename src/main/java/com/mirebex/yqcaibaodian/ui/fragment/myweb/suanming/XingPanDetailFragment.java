/*
 * Shows a web page inside FragmentContainerActivity, taking its URL, a title and a top-offset
 * dimension from the fragment arguments. loadData configures the WebView, shifts it up by the
 * dimension, loads the URL and then installs the page and chrome clients through initListener.
 * While a page loads, a timer keeps injecting scripts that hide chosen page elements. When the
 * page finishes, the same scripts run once more, the title comes from the page or from the
 * arguments, and the state view switches to content. Error titles and main-frame load errors
 * switch the state view to empty instead.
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
public class XingPanDetailFragment extends BaseFragment {

    /**
     * Argument keys shared by launch, the constructor and loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";

    /**
     * This key holds a dimension resource id, not a pixel value; loadData resolves it and applies
     * it as a negative top margin.
     */
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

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

    /**
     * Kept so the reload view reloads the argument URL, not whatever page the user has navigated
     * to since.
     */
    private String mUrl;

    /**
     * An empty value means the page's own title is shown; any other value is shown as a fixed
     * title.
     */
    private String webTitle;


    /**
     * The title is empty, so the page title is used after loading, and the offset is y35; the
     * container is asked to host this class in its no-title-bar mode with this bundle.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, XingPanDetailFragment.class, bundle);
    }


    /**
     * Every instance starts with default arguments: a fixed URL, a title equal to the marker
     * string that setNavBarTitle skips, and the y46 offset.
     */
    public XingPanDetailFragment() {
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

    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * At most one hiding timer exists at a time; onPageStarted replaces it and onDestroy cancels
     * it so that ticks stop with the fragment.
     */
    private CountDownTimer mHideTimer;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // An empty title leaves the in-page title bar visible, and onPageFinished later fills it
        // from the page; a non-empty title hides that bar and passes the title on to the host
        // activity.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // getDimension returns pixels, and negating them pulls the WebView up, so a 35 px
            // dimension gives a top margin of -35. A missing key yields id 0, which getDimension
            // rejects, and the catch then leaves the existing layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The cache mode is set again to LOAD_DEFAULT further down, and that later value is the
        // one that stays in effect.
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

        //设置webView缓存
        webseting.setDomStorageEnabled(true);  //支持本地缓存
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);  //设置缓存大小
        // The cache path is only set while the fragment is attached to an activity.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                    .getPath();
            webseting.setAppCachePath(appCacheDir);                     //设置缓存路径

        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);              //正常模式，能用缓存就用
        //启用混合模式，支持http
        if (android.os.Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Network images stay blocked until onProgressChanged reports 100.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // From API 19, images load automatically from the start; below that, they stay off until
        // onPageFinished turns them on.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();
        // The reload view always reloads mUrl, the URL from the arguments.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * The title reaches the host only if the host is a FragmentContainerActivity and the field
     * webTitle, not the parameter, differs from the constructor's marker string.
     */
    private void setNavBarTitle(String str) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(str);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start launches a new 10 s timer with a 500 ms tick, about 20 runs.
                // A timer from an earlier start is cancelled first.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long l) {
                        // Each pair first redefines hideFooter1 and then calls it, so every call
                        // runs the body defined just before it. Each loadUrl is a separate
                        // evaluation, so a lookup that finds no element fails only in its own
                        // script.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every iframe, not just the first.
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Index 1 is the second list_box; if there is only one, this pair does
                        // nothing.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");


                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides each span whose text contains the given phrase.
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides only the first strong element inside the first show_cnt element.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");


                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }


                    @Override
                    public void onFinish() {

                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading this URL. Only an exact string
                // match counts, so a different path or scheme still loads.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                } else {
                    // The default returns false, so the WebView loads every other URL itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns images on for the pre-19 case that loadData left off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }


                String title = view.getTitle();

                if (title != null && title.contains("-")) {
                    // Keeps the text before the first hyphen, e.g. "Daily Reading-Site" becomes
                    // "Daily Reading"; a title that starts with a hyphen becomes empty.
                    title = title.substring(0, title.indexOf("-"));
                }
                // The prefix checks run on the already trimmed title. On a match, the empty state
                // is shown, and the title update, the scripts, loadFinish and showContent are all
                // skipped.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                if (title != null && title.contains("走势图带连线")) {
                    // Cuts at "带连线", so "X走势图带连线" becomes "X走势图".
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // With no fixed title, the in-page bar is shown again with the page title;
                // otherwise, the fixed title goes to both the bar and the host.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);

                    setNavBarTitle(webTitle);
                }
                // A single pass after the page finishes, with the same pairs as the timer plus a
                // paragraph rule and two final pairs.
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
                // The break stops after the first matching paragraph, so any later matches stay
                // visible.
                view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');for(var i=0;i<ps.length;i++){if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){ps[i].style.display='none';break;}}}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                // These last two definitions only evaluate a numeric literal, so calling them
                // leaves the page unchanged.
                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");


                // The subclass hook runs before the content is shown, and only for pages that
                // passed the error-title check.
                loadFinish(view);

                mStateView.showContent();
            }

            // A main-frame resource error switches to the empty state.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts or subframes are ignored and leave the current state
                // as it is.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 100 are ignored; only a full load lifts the image block set in
                // loadData.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Does nothing here; subclasses can override it to act on the finished page.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling first stops pending ticks from calling loadUrl on the WebView once the
        // fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    // webview监听下载
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The URL goes to whichever app handles ACTION_VIEW. If none does, the download is
            // skipped.
            Uri uri = Uri.parse(url);
            // The download URL is opened as a view intent instead of being downloaded inside the
            // WebView.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent); // 启动系统的浏览器下载
            } catch (ActivityNotFoundException e) {

            }
        }
    }

}
