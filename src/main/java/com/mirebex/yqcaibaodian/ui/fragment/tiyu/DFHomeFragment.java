/*
 * Shows a web page in a full-screen WebView inside a host activity, and hides chosen page elements
 * by injecting JavaScript. The URL, a title and a dimension resource id arrive in the arguments
 * Bundle, filled by either the two-argument constructor or launch. loadData reads them, sets up
 * the title bar and the WebView, loads the URL and then calls initListener. The page callbacks
 * installed there use the shared webTitle to choose the title, and they drive two CountDownTimers
 * that repeat the hiding scripts. onDestroy cancels both timers.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.mirebex.yqcaibaodian.ui.common.OverrideUrlLoadingListener;

@SuppressLint("ValidFragment")
public class DFHomeFragment extends BaseFragment {

    /**
     * Argument keys read back in loadData; launch and the two-argument constructor must write them
     * under these exact names.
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
     * Last URL loaded from the arguments; the reload text reuses it.
     */
    private String mUrl;
    /**
     * Empty means the page's own title is shown; the sentinel "NewCPWebViewMyFragment" means the
     * host nav bar title is never set.
     */
    private String webTitle;
    /**
     * Started per page in onPageStarted and per page finish in onPageFinished; each is kept so a
     * new page or onDestroy can cancel the running one.
     */
    private CountDownTimer mStartTimer;
    private CountDownTimer mFinishTimer;
    public DFHomeFragment(){}
    /**
     * Stores the sentinel title, so loadData hides the in-page title bar and setNavBarTitle does
     * nothing for fragments built this way.
     */
    public DFHomeFragment(String url,int resDimen){
        Bundle bundle =new Bundle();
        bundle.putString(URL,url);
        bundle.putString(WEB_TITLE,"NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID,resDimen);
        setArguments(bundle);
    }

    /**
     * An empty webTitle opens the container without its nav bar, and loadData then shows the
     * in-page title bar instead; a non-empty title uses the default container, whose nav bar
     * carries the title.
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId, OverrideUrlLoadingListener overrideUrlLoadingListener) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        bundle.putSerializable("overrideUrlLoadingListener", overrideUrlLoadingListener);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, DFHomeFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, DFHomeFragment.class, bundle);
        }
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
     * Runs after the content view is bound, so all bound view fields are non-null here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // Empty title shows the in-page bar with blank text until onPageFinished fills it with the
        // page title.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // A negative top margin pulls the WebView up by the dimension's size, e.g. a 48dp dimen at
        // density 2 gives a margin of -96px. With no DIMEN_ID the default 0 is not a resource id,
        // getDimension throws, and the catch leaves the layout params unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(0);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The setCacheMode(LOAD_DEFAULT) call further down replaces this mode before any load
        // happens.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // 设置缓冲的路径
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 is 8 MiB of app cache, kept in a private "cache" directory of the app;
        // the path is only set while attached to an activity.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Above SDK 19, compatibility mode lets an HTTPS page load some HTTP content instead of
        // blocking all of it.
        if (Build.VERSION.SDK_INT > 19 /*Build.VERSION_CODES.KITKAT*/) {
            // 5.0以上开启混合模式加载
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onProgressChanged reports 100, so text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);//把图片加载放在最后来加载渲染
        mWvContent.requestFocusFromTouch();
        // Below SDK 19 images wait for onPageFinished, which turns automatic loading back on.
        if (Build.VERSION.SDK_INT >= 19) { // KITKAT
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);

        // The load starts before initListener installs the clients; the callbacks still fire for
        // it because the page loads asynchronously on the main thread.
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload fetches the original argument URL again, not the WebView's current page.
        mTvReload.setOnClickListener(v -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Hands any download URL to whatever app handles ACTION_VIEW; with no such app the exception
     * is swallowed and nothing happens.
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
    private void setNavBarTitle(String title) {
        // Compares the field webTitle, not the argument, so with the sentinel no call reaches the
        // host even when title is the page's own title.
        if(!"NewCPWebViewMyFragment".equals(webTitle)){
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
            }
        }

    }
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        // Each callback below runs on the main thread and refers to the fragment's fields, so it
        // depends on the view binding still being in place.
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Cancels the timer of an earlier page so two timers never inject scripts at once.
                if (mStartTimer != null) {
                    mStartTimer.cancel();
                }
                // 10 s at 500 ms gives about 20 ticks. Each tick redefines hideFooter2 for one
                // class and calls it at once, so every call must follow its own definition.
                // Repeating the calls catches elements the page adds after loading starts. If no
                // element has that class, [0] is undefined and only that one script call throws;
                // the later loadUrl calls still run.
                mStartTimer = new CountDownTimer(10 * 1000, 500) { //循环调用此方法，实现js注入的定时器
                    @Override
                    public void onTick(long millisUntilFinished) {
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('nav-setBtn')[0].style.display='none';}"); //display:none 让视图隐藏
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('popup-activity')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('nav_tab_first')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('back')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('top')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('tab-btns')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('back-homepage')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Turns on the automatic image loading that loadData left off below SDK 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // A null title or one of these error titles shows the empty state and returns
                // early, so the finish timer and loadFinish are skipped. The start timer keeps
                // ticking until its 10 s end.
                String title = view.getTitle();
                if (title == null ||
                        title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") ||
                        title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                // Empty webTitle falls back to the page's own title for both the in-page bar and
                // the host nav bar.
                if (TextUtils.isEmpty(webTitle)) {
                    mTvTitle.setText(title);
                    setNavBarTitle(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                // Same 10 s, 500 ms repeat as in onPageStarted, restarted on each finished page.
                if (mFinishTimer != null) {
                    mFinishTimer.cancel();
                }
                mFinishTimer = new CountDownTimer(10 * 1000, 500) { //循环调用此方法，实现js注入的定时器
                    @Override
                    public void onTick(long millisUntilFinished) {
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('nav-setBtn')[0].style.display='none';}"); //display:none 让视图隐藏
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('popup-activity')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('nav_tab_first')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('back')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('top')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('tab-btns')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('back-homepage')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                    }
                    @Override
                    public void onFinish() {
                    }
                }.start();

                // One-off pass run right after the timer starts. It also hides elements the timers
                // do not, such as the two ids, the last element with class 'gift' and the third li
                // inside the first 'clearfix' element.
                view.loadUrl("javascript:function hideFootera(){document.getElementsByClassName('tab-btns')[0].style.display='none';}");
                view.loadUrl("javascript:hideFootera();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('swiperContainer').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('downloadBox').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('back-homepage')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");

                view.loadUrl("javascript:function hideFooter2(){var vs = document.getElementsByClassName('gift');vs[vs.length-1].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('nav-setBtn')[0].style.display='none';}"); //display:none 让视图隐藏
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('popup-activity')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('nav_tab_first')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('clearfix')[0].getElementsByTagName('li')[2].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('back')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('top')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('tab-btns')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){6666666666666}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){6666666666666}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){6666666666666}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){6666666666666}");
                view.loadUrl("javascript:hideFooter2();");
                // Hook for subclasses, called after the one-off scripts and before the content
                // state is shown.
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the image block set in loadData is lifted so images load after the rest
                // of the page.
                if (newProgress == 100) { // 网页加载完成
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });
        // Back pops the WebView history while it has any. Otherwise returning false leaves the key
        // to the activity. Only ACTION_DOWN is consumed, so the matching ACTION_UP also returns
        // false.
        mWvContent.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {
                    mWvContent.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Cancelling both timers stops further ticks from calling loadUrl after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (mStartTimer != null) {
            mStartTimer.cancel();
        }
        if (mFinishTimer != null) {
            mFinishTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Empty by default; onPageFinished calls it once per successfully titled page.
     */
    protected void loadFinish(WebView webView) {
    }

    public void overrideUrlLoading(WebView view, String url) {
    }

    /**
     * The back icon closes the whole host activity, not just the WebView history.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
