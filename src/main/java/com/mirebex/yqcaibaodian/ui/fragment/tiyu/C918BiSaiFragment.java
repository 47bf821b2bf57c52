/*
 * Shows a remote match page inside a WebView, hides parts of it with injected scripts, and sends
 * links out of the page to other screens. loadData reads the url and webTitle arguments,
 * configures the WebView, loads the url and calls initListener, which installs the clients that
 * drive the rest. The WebViewClient moves the shared state view between loading, empty and
 * content. It sets isPageOk after the first good page, and from then on routes links to a detail
 * fragment or an external app. mHideTimer is shared between page loads and onDestroy, which
 * cancels it.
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class C918BiSaiFragment extends BaseFragment {

    /**
     * Argument keys; the constructor and launch write the same keys as literal strings.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";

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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    boolean isRedirect = false;
    /**
     * Stays false until a page finishes with a non-error title; until then every navigation loads
     * in place.
     */
    boolean isPageOk = false;
    private String mUrl;
    private String webTitle;
    /**
     * The pending two-second timer that rewrites empty lottery entries, kept so that a newer load
     * or onDestroy can cancel it.
     */
    private CountDownTimer mHideTimer;

    /**
     * The default title is non-empty, so loadData hides the in-layout title bar, and
     * setNavBarTitle ignores this exact value, so neither bar gets a title from this fragment.
     */
    public C918BiSaiFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.9188.com/#/match");
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        setArguments(bundle);
    }

    /**
     * Opens the fragment in the container activity with a title other than the marker, which
     * setNavBarTitle does pass on to the activity's nav bar.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.9188.com/#/match");
        bundle.putString("webTitle", "比赛");
        FragmentContainerActivity.getInstance().launch(from, C918BiSaiFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // An empty title shows the in-layout title bar, which onPageFinished later fills with the
        // page's own title. A non-empty title hides that bar and goes to the host activity's nav
        // bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//这里注意是父控件的LayoutParams
            // getDimension returns a float pixel value; negating before the int cast truncates
            // toward zero, so 27.6 px gives a bottom margin of -27, extending the WebView below
            // its parent's bottom edge.
            layoutParam.setMargins(0, 0, 0, (int) (0 - this.getResources().getDimension(R.dimen.y28)));
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
            //设置底部负边距失败时保持原布局
        }

        //需要支持JavaScript脚本
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //滚动条覆盖在内容内侧
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //支持文件编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //不使用缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //设置自适应屏幕
        mWvContent.getSettings().setUseWideViewPort(true);
        //启用或禁用插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用dom缓存
        mWvContent.getSettings().setDomStorageEnabled(true);
        //支持缩放，默认为true。是下面那个的前提
        mWvContent.getSettings().setSupportZoom(false);
        //是否显示缩放按钮，默认false
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //单列布局
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //缩放至屏幕大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        //启用dom存储和应用缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(false);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE mode set above, so pages load under the normal cache
        // rules.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode is set only above KitKat; compatibility mode lets some insecure
        // subresources load on a secure page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onProgressChanged reports 100, so text can appear
        // before images are fetched.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();//支持获取手势焦点。输入用户名、密码或其他
        // Below API 19, images start off disabled and onPageFinished turns them on when the first
        // page ends.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload button reloads the argument url, not whichever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // This checks the webTitle field, not the title argument, so while webTitle is the
        // constructor's marker, not even page titles reach the activity. Hosts other than
        // FragmentContainerActivity are ignored.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading state, which onPageFinished or onReceivedError
                // later replaces.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // The starting URL, and any navigation before the page has loaded, loads in
                // place. Every other navigation is intercepted and returns true.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                } else {
                    // Any URL not starting with http, such as a custom app scheme, goes to an
                    // external app through an ACTION_VIEW intent.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            // 以下固定写法
                            final Intent in = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector keeps the intent implicit, so it
                            // resolves only by its data and the browsable category.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                            // If no app can start, the toast is shown instead.
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    } else {
                        //交给子类处理后打开详情页
                        overrideUrlLoading(view, url);
                        // The subclass hook runs first, then the link opens in a new detail screen
                        // while this page stays where it is.
                        C918BiSaiDetailFragment.launch(getActivity(), url);
                    }
                    // Returning true stops this WebView from following the link in both branches.
                    return true;
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Pairs with the pre-19 branch in loadData: images are switched on here once a
                // page has finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a title matching one of the listed error-page prefixes, or one
                // reporting an SSL handshake failure counts as a failed load. It shows the empty
                // state and leaves isPageOk unchanged.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开")
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Defines and then calls a function that clicks the third div inside the first
                    // am-tabs-bar element; each pair below likewise defines a function and runs it
                    // in the page.
                    view.loadUrl("javascript:function hideFootern(){document.getElementsByClassName('am-tabs-bar')[0].getElementsByTagName('div')[2].click();}");
                    view.loadUrl("javascript:hideFootern();");

                    // A missing footer or notice_box is skipped, so the hides after it still run.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");

                    // Each of these hides only the first element with the given class; if none
                    // exists, the call fails inside the page and the rest of that function does
                    // not run.
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('homeNavBar_fixed')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");

                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('questionTips')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    // One tick equal to the full duration makes this a single 2000 ms delay. Each
                    // finished load cancels the previous timer and starts a new one.
                    if (mHideTimer != null) {
                        mHideTimer.cancel();
                    }
                    mHideTimer = new CountDownTimer(2000, 2000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Redefines hideFooter4 with a body that replaces the content of every
                            // lotteryEmpty element. It runs two seconds after the load finished,
                            // so it also covers elements added in that time.
                            view.loadUrl("javascript:function hideFooter4(){var vs = document.getElementsByClassName('lotteryEmpty');for(var i=0;i<vs.length;i++){vs[i].innerHTML='待官方公布开奖结果';}}");
                            view.loadUrl("javascript:hideFooter4();");
                        }
                    };
                    mHideTimer.start();
                    // From here on shouldOverrideUrlLoading intercepts links; loadFinish receives
                    // the view before the content state is shown.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This override fires for subresource errors as well, so only main-frame errors
                // replace the page with the empty view.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                // Unblocks the network images held back in loadData once loading reports complete.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a pending onFinish from loading scripts into the WebView after the
        // fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Empty hook, run after each successfully finished page once the scripts and timer are queued.
     */
    protected void loadFinish(WebView webView) {
    }

    /**
     * Empty hook, run before an http link opens the detail screen; this WebView never loads that
     * url itself.
     */
    public void overrideUrlLoading(WebView view, String url) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands any download url to an app that can view it; only ActivityNotFoundException is caught,
     * so the toast shows when no app matches.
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
                UIUtils.showToast("跳转失败！");
            }
        }
    }
}
