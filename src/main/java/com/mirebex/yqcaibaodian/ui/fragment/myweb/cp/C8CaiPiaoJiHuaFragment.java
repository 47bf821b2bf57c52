/*
 * Shows one fixed web page in a WebView inside a FragmentContainerActivity, with or without a
 * title bar depending on the title passed in. loadData reads the bundle arguments, configures the
 * WebView, loads the URL and then calls initListener. The WebViewClient set there switches the
 * shared state view between loading, empty and content. After each good page it injects JavaScript
 * that hides page elements by id and class, and repeats the class-based hiding on a timer. Links
 * load in place until isPageOk becomes true, and open elsewhere after that.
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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

@SuppressLint("ValidFragment")
public class C8CaiPiaoJiHuaFragment extends BaseFragment {
    /**
     * Public names for the three argument keys. The code in this class writes and reads the same
     * keys as literals, so the two must match.
     */
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";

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
    private String webTitle;
    private String mUrl;
    /**
     * Repeats the class-based hiding script. It is replaced on each finished page and cancelled in
     * onDestroy.
     */
    private CountDownTimer mHideTimer;
    /**
     * Set to true only after a page finishes with an acceptable title. shouldOverrideUrlLoading
     * uses it to decide whether a link loads in place.
     */
    boolean isPageOk = false;

    /**
     * An empty or null title selects the NoTitleBar container, so the page's own bar (mTvTitle) is
     * used instead. A non-empty title uses the default container with its navigation bar.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://c8.cn/jihua.html");
        bundle.putString("webTitle", webTitle);
        bundle.putInt("dimenId", R.dimen.y33);
        if (TextUtils.isEmpty(webTitle))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, C8CaiPiaoJiHuaFragment.class, bundle);
        else
            FragmentContainerActivity.getInstance().launch(from, C8CaiPiaoJiHuaFragment.class, bundle);
    }

    /**
     * Always fills the arguments with the default URL, the placeholder title
     * "NewCPWebViewMyFragment" and the y33 offset. setNavBarTitle ignores that placeholder title,
     * so a bare instance never changes the activity title.
     */
    public C8CaiPiaoJiHuaFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://c8.cn/jihua.html");
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        bundle.putInt("dimenId", R.dimen.y33);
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // These three views start hidden. Nothing later in this class shows them again.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString("webTitle");
        // With an empty title the bar stays visible and is filled from the page title in
        // onPageFinished. With any other title the bar is hidden and the title goes to the
        // activity's navigation bar.
        if (TextUtils.isEmpty(webTitle))
            mTvTitle.setText(webTitle);
        else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            android.widget.RelativeLayout.LayoutParams layoutParam = new android.widget.RelativeLayout.LayoutParams
                    (android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            // A negative top margin shifts the WebView up by the dimension named in the arguments,
            // so that many pixels at the top of the page sit off screen. For example, if y33
            // resolves to 33px, the top margin is -33. A missing or 0 dimenId makes getDimension
            // throw, and the catch then leaves the original layout params in place.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt("dimenId", 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(0);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This setting does not last: the later setCacheMode(LOAD_DEFAULT) call overrides it
        // before the load starts.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        //设置不支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        // 设置布局算法，普遍使用LayoutAlgorithm.SINGLE_COLUMN
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        //定义一个变量,专门用来获取设置
        WebSettings webseting = mWvContent.getSettings();
        /**
         * 关联dome storage
         */
        webseting.setDomStorageEnabled(true);
        /**
         * 设置app cache缓存的大小
         */
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        /**
         *  获取app caches缓存的位置
         */
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            // The cache path is only set while the fragment is attached. A detached fragment keeps
            // the WebView's default path.
            webseting.setAppCachePath(appCacheDir);
        }

        /**
         * 设置允许访问文件数据
         */
        webseting.setAllowFileAccess(true);
        /**
         * 设置缓存可以用
         */
        webseting.setAppCacheEnabled(true);
        /**
         * 设置缓存模式
         */
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19)
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Network images stay blocked until onProgressChanged reports 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Below API 19, image loading starts off and onPageFinished turns it back on after the
            // first page.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);

        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString("url");
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reloads the same argument URL. isPageOk is not reset, so links still open outside this
        // WebView after a reload.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // Compares the field webTitle, not the parameter. The placeholder title from the no-arg
        // constructor never reaches the activity.
        if (!"NewCPWebViewMyFragment".equals(webTitle))
            if (getActivity() instanceof FragmentContainerActivity)
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, including redirects and reloads, puts the state view back into
                // its loading state until onPageFinished or onReceivedError changes it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page has loaded (redirects included), and for the starting URL,
                // links load in place. Other http and https links open in a new
                // CPWebViewActivity. Any other scheme goes to an outside app through ACTION_VIEW.
                // If no app handles it, startActivity throws and the exception is dropped. The
                // "http" prefix test already covers "https".
                if (isPageOk && !url.equals(mUrl)) {
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    } else
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y57);
                    // Returning true stops this WebView from loading the URL itself.
                    return true;
                }
                // Returning false lets the WebView load the URL in place.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one that starts with one of these known error-page titles,
                // counts as a failed load. In that case the page is left hidden behind the empty
                // state, and isPageOk stays unchanged.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Cancelling the previous timer first means only one timer repeats the hiding,
                    // even after several finished pages.
                    if (mHideTimer != null)
                        mHideTimer.cancel();
                    // Runs onTick about every 500 ms for 10 s, about 20 runs. Running again
                    // catches matching elements that the page adds after it finishes.
                    mHideTimer = new CountDownTimer(10000, 500) {//第一个参数总时间，第二个参数间隔时间，自动回调

                        @Override
                        public void onFinish() {    //结束后回调

                        }

                        @Override
                        public void onTick(long millisUntilFinished) {  //每隔500毫秒回调
                            // Each pair defines a global hideFooter2 and then calls it. The call
                            // must follow its own definition, because the next pair replaces the
                            // function. Indexing [0] throws in the page if nothing has that class,
                            // but only this one snippet stops.
                            view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('CJH_GuanGao')[0].style.display='none';}");
                            view.loadUrl("javascript:hideFooter2();");

                            view.loadUrl("javascript:function hideFooter2(){var vs = document.getElementsByClassName('advert-box');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                            view.loadUrl("javascript:hideFooter2();");

                            view.loadUrl("javascript:function hideFooter2(){var vs = document.getElementsByClassName('CJH_GuanGao');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                            view.loadUrl("javascript:hideFooter2();");
                        }
                    }.start();


                    // These snippets run once, straight after the page finishes. The
                    // getElementById versions throw inside the page when the id is absent. Each
                    // snippet is a separate load, so the others still run.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('lhcTd').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter2(){var vs = document.getElementsByClassName('advert-box');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter2(){var vs = document.getElementsByClassName('CJH_GuanGao');for(var i=0;i<vs.length;i++){vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter2(){document.getElementById('GuanGao2').style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter2(){document.getElementById('GuanGao3').style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter2(){aaaaaaaaaaaaaaa}");
                    view.loadUrl("javascript:hideFooter2();");

                    // Set only on this success path. From now on, links other than mUrl leave this
                    // WebView.
                    isPageOk = true;
                    // Runs before the content is shown. The empty body here gives subclasses a
                    // place to act on the finished page.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors in subresources such as images or scripts are ignored. Only a failed main
                // document switches to the empty state.
                if (request.isForMainFrame())
                    mStateView.showEmpty();
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once progress reaches 100, so images load
                // after the text.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }


    protected void loadFinish(WebView webView) {
    }

    /**
     * webview 下载监听回调方法
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // Downloads are handed to whatever app views the URL. If no app can, the download
            // is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Stops the hiding timer so no tick runs scripts on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }
}
