/*
 * Shows a fixed mobile web page in a WebView and turns its links into app screens. loadData reads
 * the URL and title from the arguments, configures the WebView, starts the load and then installs
 * the clients through initListener. The WebViewClient drives the shared state view: loading on
 * start, empty on a bad title or main-frame error, and content once onPageFinished has injected
 * scripts that hide page headers, footers and other blocks. isPageOk stays false until that first
 * good finish. Only after it are clicked links other than the start URL taken over and routed to
 * other fragments, activities or external apps.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
 * 数字主页
 */

@SuppressLint("ValidFragment")
public class JCShuZiHomeFragment extends BaseFragment {

    /**
     * Bundle keys written by launch and the constructor; loadData reads URL and WEB_TITLE back.
     */
    public static final String URL = "url";
    //直接显示html网页指定标题，否则从网页中截取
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

    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * Start page, reloaded by the reload view; navigation back to exactly this URL is left to the
     * WebView.
     */
    private String mUrl;
    private String webTitle;
    /**
     * Becomes true at the first successful onPageFinished; until then shouldOverrideUrlLoading
     * lets every navigation load in place, so redirects during the first load are not intercepted.
     */
    boolean isPageOk = false;

    /**
     * Opens the page inside FragmentContainerActivity with a readable title, which setNavBarTitle
     * can pass to the host's navigation bar.
     */
    public static void launch(Activity from) {
        Bundle args = new Bundle();
        args.putString(URL, "http://www.sporttery.cn/wap/sz/");
        args.putString(WEB_TITLE, "资讯");
        args.putInt(DIMEN_ID, R.dimen.y1);
        FragmentContainerActivity.getInstance().launch(from, JCShuZiHomeFragment.class, args);
    }

    /**
     * Fills in default arguments so the fragment works with no caller-supplied Bundle; the title
     * value is the marker that setNavBarTitle checks to leave the host's navigation bar untouched.
     */
    public JCShuZiHomeFragment() {
        Bundle args = new Bundle();
        args.putString(URL, "http://www.sporttery.cn/wap/sz/");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(args);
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
        // Avatar, detail icon and progress bar are hidden; loading is shown through mStateView
        // instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title argument, the in-layout title bar stays visible and is filled later from
        // the page title in onPageFinished. With one, that bar is hidden and the title goes to the
        // host's navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This cache mode is replaced by LOAD_DEFAULT further down, since the later call wins.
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


        // 1024 * 1024 * 8 = 8,388,608 bytes of app cache, stored in a private app directory named
        // cache when the fragment is attached.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Above API 19, http resources are allowed inside https pages.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Before KitKat, images are held back during the load and switched on in onPageFinished,
        // so text renders first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view always retries the original URL, not whatever page is currently shown.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }


    /**
     * Compares the field webTitle, not the argument, against the default constructor's marker, so
     * with default arguments no title reaches the navigation bar. It also does nothing when the
     * host is not a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        this.mWvContent.getSettings().setJavaScriptEnabled(true);
        this.mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start switches the state view to loading; onPageFinished or
                // onReceivedError moves it on.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; true means the click was
                // handled here.
                boolean override = false;
                if (isPageOk && !url.equals(mUrl)) {
                    override = true;
                    // Non-web schemes, such as tel:, go to whichever external app handles them.
                    // Clearing component and selector leaves plain ACTION_VIEW resolution, and any
                    // failure, including no handler, becomes a toast.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    } else {
                        // Branches are tried in order and the first substring match wins; for
                        // example, a URL containing both list and /szcp/ opens the news list, not
                        // the web activity.
                        if (url.contains("sporttery.cn/wap/expert_recommend.html?sid=2")) {//专家推荐
                            FootballAnalysisFragment.launch(getActivity());
                        } else if (url.contains("list")) {
                            JCNewsListFragment.launch(getActivity(), url, "");
                        } else if (url.contains("/szcp/")) {
                            CPWebViewActivity.launch(getActivity(), url, R.dimen.y60);
                        } else if (url.contains("digital/lottery_number")) {
                            CPWebViewActivity.launch(getActivity(), url, "开奖公告", R.dimen.y28);
                        } else {
                            CPWebViewActivity.launch(getActivity(), url, "查看往期", R.dimen.y28);
                        }
                    }
                }
                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The page counts as failed when its title is null, begins with one of the listed
                // error texts, or is contained in the URL.
                String title = view.getTitle();
                if (title == null ||
                        title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") ||
                        url.contains(title)) {
                    mStateView.showEmpty();
                } else {
                    // Keeps the text before the first hyphen, so Draw - Home becomes Draw with its
                    // trailing space; a title starting with a hyphen becomes empty.
                    if (title.contains("-")) {
                        title = title.substring(0, title.indexOf("-"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each script is defined and run in its own javascript: load, hiding page
                    // blocks by class or id. The first hides every blank element except the first,
                    // the ninth hides the last blank, and the tenth and eleventh hide every
                    // odd-indexed nbr element.
                    view.loadUrl("javascript:function hideFooter1(){var blanks = document.getElementsByClassName('blank');for(var i=1;i<blanks.length;i++){blanks[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var ititle = document.getElementsByClassName('info-title');for(var i=0;i<ititle.length;i++){ititle[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var ules = document.getElementsByClassName('ul-expert');for(var i=0;i<ules.length;i++){ules[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementById('headerTr'); vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    view.loadUrl("javascript:function hideFooter6(){var vvv = document.getElementsByClassName('header')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter7(){var vvv = document.getElementsByClassName('tab-zl')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");
                    view.loadUrl("javascript:function hideFooter8(){var vvv = document.getElementsByClassName('qd')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter8();");
                    view.loadUrl("javascript:function hideFooter9(){var vs = document.getElementsByClassName('blank');vs[vs.length-1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter9();");
                    view.loadUrl("javascript:function hideFooter10(){var vs = document.getElementsByClassName('nbr');for(var i=0;i<vs.length;i++){if(i%2==1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter10();");
                    view.loadUrl("javascript:function hideFooter11(){var vs = document.getElementsByClassName('nbr');for(var i=0;i<vs.length;i++){if(i%2==1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter11();");

                    // Set before loadFinish, so a subclass already sees the page as ready; from
                    // here on, link clicks are routed by shouldOverrideUrlLoading.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures empty the screen; a failed image or script leaves the
                // page visible.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        this.mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Hook for subclasses, called after the scripts are injected and before the content is shown;
     * empty here.
     */
    protected void loadFinish(WebView view) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity rather than popping the fragment.
        getActivity().finish();
    }

    /**
     * Hands any download the page starts to an external app as an ACTION_VIEW of the download URL.
     * If no app can open it, a toast is shown and nothing is downloaded.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition,
                                    String mimetype, long contentLength) {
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
