/*
 * Shows a web page in a WebView inside a container activity and uses injected JavaScript to hide
 * parts of that page. launch puts a url, an empty title and a dimension id into the arguments and
 * opens the fragment with no title bar. loadData reads those arguments, pulls the WebView upward
 * by that dimension, configures it, loads the url and installs the clients through initListener.
 * While a page loads, a repeating timer reruns the hiding scripts; onPageFinished runs them once
 * more, picks a title and switches the shared mStateView between loading, content and empty.
 * onDestroy cancels the timer that these callbacks share.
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
public class ZhuanTiDetailFragment extends BaseFragment {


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
    boolean isRedirect = false;
    boolean isPageOk = false;
    // 跳转用的url
    public static final String URL = "url";
    // 跳转用的标题
    public static final String WEB_TITLE = "webTitle";
    /**
     * The url taken from the arguments in loadData. The reload button loads it again.
     */
    private String mUrl;

    // 加载的网页title
    private String webTitle;
    // 加载期间隐藏元素的定时器
    private CountDownTimer mHideTimer;
    /**
     * Argument key for a dimension resource id. loadData turns its size into a negative top margin
     * on the WebView.
     */
    public static final String DIMEN_ID = "dimenId";


    /**
     * Default arguments for a fragment created with no bundle: a fixed site map page, the marker
     * title that setNavBarTitle ignores, and the y46 shift.
     */
    public ZhuanTiDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * The empty title makes loadData keep the fragment's own title bar, which onPageFinished later
     * fills from the page title. y35 sets how far the WebView is pulled up.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ZhuanTiDetailFragment.class, bundle);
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

        // Loading progress is shown through mStateView, so the avatar, the detail icon and this
        // progress bar stay hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // 获取传过来的标题
        webTitle = getArguments().getString(WEB_TITLE);
        // A null or empty title keeps the own bar, with empty text until onPageFinished fills it.
        // Any other title hides that bar and goes to the container's navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE); // 隐藏自己写的标题栏
            setNavBarTitle(webTitle);
        }
        try{

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The negative top margin pulls the page up under the layout's top edge; if the
            // dimension resolves to 35 px, the page starts 35 px higher. A missing id reads as 0,
            // getDimension throws for it, and the catch leaves the layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception e){

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        // 滚动条覆盖在内容区域内部
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The cache mode set here is replaced below by LOAD_DEFAULT, which is the mode in effect
        // when the url loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置webview不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 设置适应屏幕
        mWvContent.getSettings().setUseWideViewPort(true);
        // 设置可以使用插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //设置是否开启DOM存储API权限，默认false，未开启，设置为true，WebView能够使用DOM storage API
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);
        // Allows 8 MB (1024 * 1024 * 8 = 8,388,608 bytes). The cache path is set only while an
        // activity is attached.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // On versions above 19, HTTP resources may load inside HTTPS pages.
        if(Build.VERSION.SDK_INT > 19){
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 先阻止图片的读取，让图片的读取滞后于正文的读取
        mWvContent.getSettings().setBlockNetworkImage(true);

        //获取触摸焦点
        mWvContent.requestFocusFromTouch();
        // 4.4及以上的系统自动加载图片  (是否从网络加载图片)
        if (Build.VERSION.SDK_INT >= 19) {
            // Below version 19 automatic image loading starts off; onPageFinished turns it on once
            // the page is done.
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // 下载的监听
        mWvContent.setDownloadListener(new ZhuanTiDetailFragment.MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);
        // Runs after loadUrl has been called; both calls happen in this method on the UI thread.
        initListener();

        // Reload always goes back to the argument url, not to the page the user has navigated to.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    //设置导航栏的标题
    private void setNavBarTitle(String title) {
        // The check is on the webTitle field, not on the title parameter. The default marker title
        // never reaches the navigation bar, and nothing is sent when the host is not a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        // Turned on again here, because every javascript: url loaded by these clients needs it.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            /*页面开始加载*/
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Shown on every page start, including each step of a redirect chain.
                mStateView.showLoading();


                // 加载期间定时隐藏页面中多余的元素
                if (mHideTimer != null) {
                    // Cancelling the old timer first leaves only one timer injecting scripts, even
                    // when navigations come quickly one after another.
                    mHideTimer.cancel();
                }
                // A 10000 ms run with a 500 ms tick gives about 20 rounds. This reaches elements
                // that appear while the page is still rendering.
                mHideTimer = new CountDownTimer(   10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair defines hideFooter1 for one target and calls it at once. The
                        // name is redefined every time, so each definition must come directly
                        // before its call. An [0] lookup with no match throws inside the page and
                        // stops only that call.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        // Hides every iframe on the page, however many there are.
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');" +
                                "for(var i=0;i<iframes.length;i++){" +
                                "iframes[i].style.display='none';" +
                                "}}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        // Index [1] hides the second list_box element; the pair above hides the
                        // first.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        // Hides every span whose text contains the fixed phrase.
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');" +
                                "for(var i=0;i<vs.length;i++){" +
                                "if(vs[i].innerText.indexOf('星座网')!=-1){" +
                                "vs[i].style.display='none';"
                                + "}}}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                        // getElementById returns null when there is no such id, so this call
                        // throws in the page and hides nothing.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");



                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();




            }

            /*WebView加载的所有url都会回调这里，返回的布尔值表示是否禁止该动作*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true cancels navigation to this exact address. Any other url falls
                // through to the default, including one with an extra path or query.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            /*页面加载完成*/
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only below version 19 is this flag still off here.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps the text before the first hyphen, so "A-B-C" becomes "A".
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }

                // A null title, a title starting with one of the listed error phrases, or one
                // containing the SSL handshake text counts as a failed load and shows the empty
                // state.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                   /* 处理走势图标题的不同 */
                    if (title.contains(""+"走势图带连线")) {
                        // Cuts from the first "带连线" onward, so "X走势图带连线" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }

                    // With no title passed in, the own bar is shown with the page title. Otherwise
                    // the passed title goes to both the own text view and the navigation bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);

                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Runs the timer's scripts once more after load, so hiding does not depend on
                    // the timer's last tick. This pass also hides the first paragraph whose text
                    // contains a fixed domain name.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');" +
                            "for(var i=0;i<iframes.length;i++){" +
                            "iframes[i].style.display='none';" +
                            "}}");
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

                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');" +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(vs[i].innerText.indexOf('星座网')!=-1){" +
                            "vs[i].style.display='none';"
                            + "}}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');" +
                            "for(var i=0;i<ps.length;i++){" +
                            "if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){" +
                            "ps[i].style.display='none';"
                            + "break;}}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // The hook runs only for a title that passed the checks above, and before the
                    // content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload can also fire for failing subresources such as images or iframes,
                // so only a main-frame failure switches the view to the empty state.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent network images are unblocked, which releases the block set in
                // loadData.
                if (newProgress == 100) {
                    // 网页加载完成
                    mWvContent.getSettings().setBlockNetworkImage(false);

                }
            }
        });
    }


    @Override
    public void onDestroy() {
        if (mHideTimer != null) {
            // Stops any remaining ticks from loading scripts into the WebView after the fragment
            // is destroyed.
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    // 加载完成的回调
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }


    /**
     * Downloads are not handled in the WebView. The URL goes to whatever activity handles
     * ACTION_VIEW, and the download is ignored if none exists.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
