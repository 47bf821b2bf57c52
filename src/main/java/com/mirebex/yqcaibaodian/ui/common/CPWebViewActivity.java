/*
 * Shows a web page inside the app and trims the page's content. launch packs the URL, an optional
 * title, a title-bar flag and a dimension resource id into the intent. initData reads these back
 * to set up the title bar, an optional negative top margin, the WebView settings and the first
 * load. initListener installs the clients that drive the progress bar, choose the displayed title,
 * hide page elements with injected scripts and show the load-fail view. onPageStarted replaces
 * mInjectTimer on each navigation, and onDestroy cancels it.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;

public class CPWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys shared by launch and initData. If one side is renamed without the other,
     * the reader silently falls back to its default.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String IS_USE_TITLE_BAR = "isUseTitleBar";
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_load_fail)
    View viewLoadFail;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    WebView mWvContent;

    /**
     * Caller-supplied title. When it is set, onPageFinished usually shows it instead of the page's
     * own title.
     */
    private String webTitle;
    /**
     * Repeating script injector for the current page.
     */
    private CountDownTimer mInjectTimer;

    /**
     * These convenience overloads all show the title bar. A null title lets the page title be
     * used. A dimenId of 0 leaves the WebView's layout as inflated, because initData's lookup of
     * resource 0 fails and the failure is caught.
     */
    public static void launch(Activity from, String url) {
        launch(from, url, null, true, 0);
    }
    public static void launch(Activity from, String url, int dimenId) {
        launch(from, url, null, true, dimenId);
    }
    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        launch(from, url, webTitle, true, dimenId);
    }
    /**
     * Full form of launch. A missing title-bar flag is read back as true, and a missing dimenId as
     * 0.
     */
    public static void launch(Activity from, String url, String webTitle, boolean isUseTitleBar, int dimenId) {
        Intent intent = new Intent(from, CPWebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(WEB_TITLE, webTitle);
        intent.putExtra(IS_USE_TITLE_BAR, isUseTitleBar);
        intent.putExtra(DIMEN_ID, dimenId);
        from.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all logic for this screen lives in this activity.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        // The layout must contain every id the view binder requires, plus the ids that initData
        // looks up with findViewById.
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        findViewById(R.id.iv_avatar).setVisibility(View.GONE);
        findViewById(R.id.iv_detail).setVisibility(View.GONE);

        // The title bar is hidden only when the caller passed false explicitly.
        if (getIntent().getBooleanExtra(IS_USE_TITLE_BAR, true)) {
            findViewById(R.id.lay_title_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_title_bar).setVisibility(View.GONE);
        }
        webTitle = getIntent().getStringExtra(WEB_TITLE);

        mTvTitle.setText(webTitle);

        try {
            // Example: a 48dp dimension on a 3x screen resolves to 144px, giving a top margin of
            // -144, which shifts the page up by that much. The new params carry no RelativeLayout
            // rules, so they replace any positioning the XML gave the WebView. If the lookup
            // fails, the old params stay.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            float topPadding = 0 - getResources().getDimension(getIntent().getIntExtra(DIMEN_ID, 0));
            layoutParam.setMargins(0, (int) topPadding, 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        // JavaScript must be enabled for the javascript: URLs sent by the page clients to run.
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWvContent.getSettings().setSupportMultipleWindows(false);
        // The wide viewport together with overview mode fits the page's width to the screen. Zoom
        // is turned off, so the user cannot change that scale.
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //设置 布局风格
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        //设置支持Dom
        webseting.setDomStorageEnabled(true);
        // An 8 MiB application cache (1024*1024*8 = 8,388,608 bytes), kept in the app-private
        // "cache" directory that getDir returns.
        webseting.setAppCacheMaxSize(1024 *1024*8);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Runs only from API 21 up, where setMixedContentMode exists. It lets HTTPS pages load
        // HTTP resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 页面加载完成前先不加载网络图片
        mWvContent.getSettings().setBlockNetworkImage(true);
        // Gives the WebView focus, so key events such as the back key reach the listener set in
        // initListener.
        mWvContent.requestFocusFromTouch();
        // Network images remain blocked until onProgressChanged reports 100. On versions before
        // KitKat, image loading also stays off until onPageFinished turns it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads are handed off to another app instead of being handled inside the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The reload button loads this original URL, not the page the user last navigated to. It
        // hides the fail view first, so the next onPageFinished decides again whether to show it.
        final String url = getIntent().getStringExtra(URL);
        mWvContent.loadUrl(url);
        mTvReload.setOnClickListener(view -> {
            viewLoadFail.setVisibility(View.GONE);
            mWvContent.loadUrl(url);
        });
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at each navigation start and hidden in onPageFinished; its
                // value comes from onProgressChanged.
                mPbLoading.setVisibility(View.VISIBLE);
                // Cancelling the previous timer keeps a single injector running; otherwise each
                // navigation would add another one.
                if (mInjectTimer != null) {
                    mInjectTimer.cancel();
                }
                // 每 500ms 重复注入脚本，持续 300s
                mInjectTimer = new CountDownTimer(300*1000, 500) {
                    @Override
                    public void onTick(long l) {
                        // One pair clicks the element with a fixed close-button id; the other
                        // hides every element of a class. Each define-and-call is its own loadUrl,
                        // so a missing element makes only that call fail.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('ct0_download_close').click();}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter10(){var vs =document.getElementsByClassName('advert-box');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter10();");
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on where initData left it off; a setting that is already on
                // is left alone.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                mPbLoading.setVisibility(View.GONE);

                // A null title, or one that starts with any of the three error-page texts, counts
                // as a failed load. In that case the fail view is shown, and no title trimming or
                // script injection happens.
                String title = view.getTitle();
                if (title != null &&
                        !title.startsWith("系统发生错误") &&
                        !title.startsWith("找不到网页") &&
                        !title.startsWith("网页无法打开")) {
                    // Four trims strip site branding, each working on the previous result. A title
                    // "【Name】Headline" keeps "Headline". A suffix marker found at index 8 cuts the
                    // title to its first 8 characters. The two-character marker keeps only the
                    // text after it.
                    if (title.startsWith("【中彩网") ) {
                        title =  title.substring(title.indexOf("】") + 1);
                    }
                    if (title.contains("-竞彩网") ) {
                        title =  title.substring(0, title.indexOf("-竞彩网"));
                    }
                    if (title.contains("竞彩") ) {
                        title =  title.substring(title.indexOf("竞彩") + 2);
                    }
                    if (title.contains("-万彩吧") ) {
                        title =  title.substring(0, title.indexOf("-万彩吧"));
                    }

                    // The caller's title wins, with two exceptions. If no title was given, the
                    // trimmed page title is shown. If the caller's title equals the one value
                    // checked here and the page title lacks the given phrase, the trimmed page
                    // title is shown too.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                    } else if ("彩票走势图".equals(webTitle) && !title.contains("彩票走势图大全_福利")) {
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                    }
                    //注入脚本隐藏页面中的页脚、分享、评论等元素
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    // Sets the first paragraph of the first matching block to its text from the
                    // first "201" onward, dropping any inner markup. If "201" is absent, indexOf
                    // gives -1 and substring(-1) keeps the whole text.
                    view.loadUrl("javascript:function hideFooter2(){var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFootercbbd(){document.getElementById('footer').style.display='none';}");
                    view.loadUrl("javascript:hideFootercbbd();");
                    // Hides the first two elements of the class. With fewer than two, the first is
                    // hidden and the second access throws.
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('articleSection');xgwz[0].style.display='none';xgwz[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementById('box_header');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementsByClassName('detail-bg mt10')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter7(){var xgwz = document.getElementsByClassName('detail-bg mt10 comment')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");
                    view.loadUrl("javascript:function hideFooter8(){var xgwz = document.getElementById('ui-share');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter8();");
                    view.loadUrl("javascript:function hideFooter9(){var xgwz = document.getElementsByClassName('footer')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter9();");
                    view.loadUrl("javascript:function hideFooterk(){var vvv = document.getElementsByClassName('zx-head-in')[0];vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooterk();");
                    view.loadUrl("javascript:function hideFooterk(){document.getElementsByClassName('Mif_sykuai')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooterk();");
                    view.loadUrl("javascript:function hideFooter10(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter11(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    view.loadUrl("javascript:function hideFooter10(){document.getElementsByClassName('ct_pushImg wrap15 c_pnCard')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter11(){document.getElementById('ct0_download_box').style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    //爱彩网页面专用
                    if (url.contains("aicai.com")) {
                        view.loadUrl("javascript:function hideFooter11(){document.getElementsByClassName('more')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter11();");
                        view.loadUrl("javascript:function hideFooter11(){document.getElementsByClassName('zixun')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter11();");
                        view.loadUrl("javascript:function hideFooter11(){document.getElementsByClassName('service')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter11();");
                    }
                    view.loadUrl("javascript:function hideFooter10(){document.getElementsByClassName('goHomeBtn')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter11(){document.getElementsByClassName('commentSendBox')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    // Hides only the last image inside the first element of that class.
                    view.loadUrl("javascript:function hideFooter11(){var imgs = document.getElementsByClassName('newsDetailInfo font14')[0].getElementsByTagName('img');imgs[imgs.length-1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    view.loadUrl("javascript:function hideFooter11(){66666666}");
                    view.loadUrl("javascript:hideFooter11();");
                    view.loadUrl("javascript:function hideFooter10(){document.getElementsByClassName('newsLook')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter11(){document.getElementById('docFoot').style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    view.loadUrl("javascript:function hideFooter10(){document.getElementsByClassName('newsPost')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter11(){document.getElementById('betBtn').style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    view.loadUrl("javascript:function hideFooter10(){document.getElementsByClassName('GG_Box ')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter11(){document.getElementsByClassName('GG_Box ')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter11();");
                    view.loadUrl("javascript:function hideFooter10(){document.getElementsByClassName('article-share')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter10();");
                } else {
                    // The reload button in initData hides this view again.
                    viewLoadFail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are not handled here; a failed load is detected from the page title in
                // onPageFinished instead.
                super.onReceivedError(view, request, error);
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. At 100, network images are unblocked, so they load
                // after the page content.
                mPbLoading.setProgress(newProgress);
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
        mWvContent.setOnKeyListener((view, keyCode, event) -> {
            //根据键盘事件 keyCode == event.KEYCODE_BACK 判断用户点击返回键
            //且 canGoBack() 判断是否可以返回
            //goBack() 执行回退操作
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {
                mWvContent.goBack();
                return true;
            }
            // With no history left, the event is not consumed and the activity's normal back
            // handling runs.
            return false;
        });
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // Closes the screen at once, without stepping back through web history as the back key
        // does.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the injector, so its ticks no longer call into the WebView after the activity is
        // destroyed.
        if (mInjectTimer != null) {
            mInjectTimer.cancel();
        }
        super.onDestroy();
    }


    //defines when the webview is downloading a file and specifies what to do in that case
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is handed to whatever app handles ACTION_VIEW. If none does, the
            // download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
