/*
 * Shows one web page in a WebView, configured by arguments that carry the URL, an optional fixed
 * title and a dimension resource. loadData reads those arguments, sets up the title bar and
 * WebView settings, loads the URL and then calls initListener. initListener installs the clients
 * that switch the base class's state view between loading, content and empty. When a page finishes
 * with an acceptable title, the client sets the title, hides page elements by injected script
 * right away and again after a delay, and sets isPageOk. After that, links away from the start URL
 * open elsewhere. The delayed-hide timer persists across page loads and is cancelled in onDestroy.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * The lint suppression covers the one-argument constructor. The system re-creates fragments
 * through the empty constructor, so all state lives in the arguments bundle, which survives that.
 */
@SuppressLint("ValidFragment")
public class C163NewsFragment extends BaseFragment {
    /**
     * Argument keys read by loadData. URL and WEB_TITLE hold strings, and DIMEN_ID holds a
     * dimension resource id used as the WebView's top offset.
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
    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Starts false and turns true only in onPageFinished after a page with an acceptable title.
     * Until then, shouldOverrideUrlLoading lets every navigation load in place.
     */
    boolean isPageOk = false;
    /**
     * Holds at most one pending delayed-hide timer. It is cancelled before a new one starts and
     * again in onDestroy.
     */
    private CountDownTimer mHideTimer;

    public C163NewsFragment() {
    }

    /**
     * Fixes the title to a marker string that setNavBarTitle skips, so the host's nav bar never
     * shows it. The y30 dimension is used as the top offset.
     */
    public C163NewsFragment(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, message);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(bundle);
    }

    /**
     * 在容器Activity中打开该页面
     *
     * @param url 网页路径
     */
    public static void launch(Activity activity, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        // A null or empty title opens the container without its title bar. Any other title uses
        // the default container, whose nav bar title loadData then sets.
        if (TextUtils.isEmpty(webTitle))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, C163NewsFragment.class, bundle);
        else
            FragmentContainerActivity.getInstance().launch(activity, C163NewsFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter; the fragment drives the WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // The avatar, detail icon and progress bar are not used on this page; loading feedback
        // comes from the state view instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no fixed title, mTvTitle is cleared for now, and onPageFinished later shows the bar
        // with the page's own title. With a fixed title, this bar is hidden and the host's nav bar
        // shows the title.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // 用负的上边距把网页顶部向上移
        try {
            // -1 is MATCH_PARENT for both sizes. For example, a 30px dimension gives a top margin
            // of -30. A zero or unknown resource id makes getDimension throw, and the catch then
            // leaves the WebView's layout params unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1, -1);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ex) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This no-cache mode is replaced by the LOAD_DEFAULT call further down, which runs later
        // and so takes effect.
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
        // The app cache is capped at 8 MB (1024 * 1024 * 8 bytes). Its path is set to the app's
        // private "cache" directory only while the fragment is attached.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCaceDir = getActivity().getApplicationContext().getDir("cache", getActivity().getApplicationContext().MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCaceDir);
        }
        //设置可以访问文件
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Lets a secure page load resources over plain http.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 先阻止图片加载，页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // On API 19 and up, images load automatically once the network block is lifted. Below that
        // they stay off until onPageFinished turns them on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The start URL is kept so the reload button and shouldOverrideUrlLoading can reuse or
        // compare against it.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view retries the start URL, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String webTitle1) {
        // Compares the field webTitle, not the argument, against the constructor's marker. It acts
        // only when the host is a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(webTitle1);
        }
    }


    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including later navigations and reloads, shows the loading
                // state until onPageFinished or onReceivedError replaces it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. Returning true means it
                // doesn't, so once the first page has loaded (redirects included), any URL other
                // than the starting one never loads in this view.
                boolean canLoad = false;
                // For example, before the first accepted finish a redirect target still loads
                // here. Afterwards, a tapped http link opens CPWebViewActivity, and any other
                // scheme goes to a system intent.
                if (!isPageOk || url.equals(mUrl))
                    canLoad = false;
                else {
                    // 网页链接在新页面打开，其他协议交给系统处理
                    if (url.startsWith("http") || url.startsWith("https")) {
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
                    } else {
                        try {
                            // Clearing component and selector leaves the choice to any browsable
                            // handler. If the launch throws, the toast reports it and the URL is
                            // still consumed.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception ex) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    canLoad = true;
                }
                return canLoad;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns images on for devices below API 19, where loadData left them off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title or one of these error titles counts as a failed page. The empty
                // state shows, and isPageOk is not set on this path.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }

                if (title.contains("_网易")) {
                    // Cuts the title at the first occurrence of the suffix, so "Story" followed by
                    // that suffix and more text becomes "Story".
                    title = title.substring(0, title.indexOf("_网易"));
                }
                // Without a fixed title, the bar is shown with the page's trimmed title. With a
                // fixed title, that title takes precedence over the page's.
                if (TextUtils.isEmpty(C163NewsFragment.this.webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(C163NewsFragment.this.webTitle);
                    setNavBarTitle(C163NewsFragment.this.webTitle);
                }
                // 延迟再隐藏一次页面中动态加载的元素
                int iT = 1500;
                // Cancelling the earlier timer means only the latest finished page's delayed hide
                // runs.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // 1500 ms is both the length and the interval, so onFinish runs once, about 1.5 s
                // after this page finished.
                mHideTimer = new CountDownTimer(iT, iT) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Each pair defines a function and then calls it as separate javascript:
                        // loads. Reusing the name hideFooter2 works only because every call
                        // directly follows its own definition, so reordering these lines would run
                        // the wrong body.
                        view.loadUrl("javascript:function hideFootera(){var vs = document.getElementsByClassName('topSwipeItem');vs[vs.length-1].style.display='none';}");
                        view.loadUrl("javascript:hideFootera();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('topSwipeWrap relative_top topHiPos2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('tit')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                        view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('oneInfo')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter2();");
                    }
                }.start();

                // Immediate pass: it hides docFoot and the first element of each listed class. The
                // timer repeats three of these and also hides the last topSwipeItem, for content
                // the page adds after loading.
                view.loadUrl("javascript:function hideFooter1(){document.getElementById('docFoot').style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('topSwipeWrap relative_top topHiPos2')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('tit')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter2(){document.getElementsByClassName('oneInfo')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter2();");
                // Set before loadFinish, so a subclass hook already sees the page as accepted.
                // From here on, shouldOverrideUrlLoading diverts links.
                isPageOk = true;
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure shows the empty state; failed images or scripts leave
                // the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // At 100% the image block set in loadData is lifted, so images load after the
                    // rest of the page.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook, called after an accepted page and before showContent. Subclasses can override it
     * to act on the loaded WebView.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * 下载链接交给系统打开
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            // The download URL is handed to whatever app handles ACTION_VIEW for it; the WebView
            // itself downloads nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Like the link handler, a failed hand-off shows a toast.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops a pending onFinish from injecting script after the fragment
        // is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
