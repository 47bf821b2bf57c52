/*
 * Shows a remote web page inside a WebView and trims it to look like part of the app. launch or
 * the int constructor put the page address, a title and a dimension id into the arguments.
 * loadData reads them, shifts the WebView up by that dimension, configures its settings and starts
 * the load, then initListener installs the clients. The WebViewClient drives the base class's
 * state view and the progress bar, and hides page elements by injected script once a page
 * finishes. From then on it sends every other link out to a new screen or another app; isPageOk is
 * the shared flag that separates the first page from later navigation.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewMyFragment;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * The lint check is silenced because of the extra constructor; all state lives in the arguments
 * bundle, which the framework restores, so the no-arg constructor still works after recreation.
 */
@SuppressLint("ValidFragment")
public class CjcpYiLouFragment extends BaseFragment {

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * Argument keys; each bundle built in this class fills all three.
     */
    public static final String URL = "url";

    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    /**
     * Start address read from the arguments, kept so that reload and link handling can compare
     * against it.
     */
    private String mUrl;
    private String webTitle;
    /**
     * Becomes true after the first page finishes with a usable title and is never reset; it
     * switches shouldOverrideUrlLoading from loading in place to handing links off.
     */
    boolean isPageOk = false;

    /**
     * 遗漏数据
     */
    public static void launch(Activity from) {
        // Opens the page in the container activity; because the title is non-empty, it is later
        // shown in the container's navigation bar.
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.cjcp.com.cn/yilou/");
        bundle.putString(WEB_TITLE, "遗漏数据");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        FragmentContainerActivity.getInstance().launch(from, CjcpYiLouFragment.class, bundle);
    }


    public CjcpYiLouFragment() {
    }

    /**
     * The title is set to the marker string that setNavBarTitle checks, so this instance never
     * changes the host's navigation bar title.
     */
    public CjcpYiLouFragment(int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.cjcp.com.cn/yilou/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
        setArguments(bundle);

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all work is done in the fragment itself.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        // Both header icons are hidden. A non-empty title means the host's bar is used and the
        // in-layout title bar is hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if (!TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        } else {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        }
        // 按 dimenId 上移 WebView，隐藏网页顶部
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A negative top margin pulls the WebView up, so a dimension of 30 px puts the top 30
            // px of the page above the screen edge. Without DIMEN_ID the id is 0, getDimension
            // throws, and the catch leaves the layout's own params in place.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);//setMargins(int left, int top, int right, int bottom)
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置编码格式
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The LOAD_DEFAULT set further down replaces this mode, so pages follow the normal cache
        // rules.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //原网页大的，放小
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); //设置缓冲大小，8M
        if (getActivity() != null) {
            // The app cache goes to a private app directory; this is skipped while the fragment is
            // detached, because getActivity then returns null.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19 images are held back here and switched on in onPageFinished, so text
        // appears before images load.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always returns to the start address, not to whichever later page failed.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // Acts only on a real title, and only when the fragment is hosted by the container
        // activity; otherwise the call does nothing.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        // 启用javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start puts the screen back into the loading state; only onPageFinished
                // or a main-frame onReceivedError clears it.
                mStateView.showLoading();
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bool = false;
                // Returning true stops the WebView from loading the link itself. Until the first
                // page has loaded (redirects included), and for the start URL, pages load in place;
                // after that every other link is handed off.
                if (isPageOk && !url.equals(mUrl)) {
                    // Any scheme that is not http(s) goes to an outside app.
                    if (!(url.startsWith("http") || url.startsWith("https"))) {
                        try {
                            final Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(in);
                            bool = true;
                        } catch (Exception e) {
                            // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                            UIUtils.showToast("跳转失败！");
                            bool = true;
                        }
                    } else {
                        // http(s) links open in a new CPWebViewMyFragment screen with its own
                        // dimension id, leaving this page in place.
                        CPWebViewMyFragment.launch(getActivity(), url, R.dimen.y56);
                        bool = true;
                    }
                }
                return bool;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Turns image loading back on for the pre-19 path set up in loadData.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                mPbLoading.setVisibility(View.GONE);

                String title = view.getTitle();

                // A null title, one of the known error-page titles, or a title that appears inside
                // the URL counts as a failed load. The empty state is shown, isPageOk stays false
                // and nothing is hidden.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || url.contains(title)) {
                    mStateView.showEmpty();
                } else {
                    // The title from the arguments wins; the page's own title is used only when
                    // none was given.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // 隐藏网页中的页脚等多余元素
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    view.loadUrl("javascript:function hideFooter7(){var xgwz = document.getElementsByClassName('wraps')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");

                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('fl clone_btn btn')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");


                    // These three hides share one function; footer and notice_box are checked, so a
                    // missing one does not leave the rest visible.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    // Set only on a good page, so links followed from it are handed off; after a
                    // failed first page, links keep loading in place.
                    isPageOk = true;
                    // Runs after the hides and before the content state is shown.
                    loadFinish(view);


                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored; only a
                // main-frame failure replaces the page with the empty state.
                if (!request.isForMainFrame()) {
                    return;
                }
                mStateView.showEmpty();
                mPbLoading.setVisibility(View.GONE);
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Feeds the 0–100 progress into the bar that onPageStarted shows and
                // onPageFinished hides.
                mPbLoading.setProgress(newProgress);
            }
        });
        mWvContent.setOnKeyListener((view, keyCode, event) -> {
            // A back press sends both ACTION_DOWN and ACTION_UP; acting only on down goes back one
            // page per press.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {//只处理一次
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWvContent.canGoBack()) {
                        mWvContent.goBack();//返回webView的上一页面
                        return true;
                    }
                }
            }
            // With no history left, returning false lets the activity handle back and close the
            // screen.
            return false;
        });
    }

    /**
     * Empty here; a subclass can override it to act on the finished page, such as running more
     * script on it.
     */
    protected void loadFinish(WebView webView) {


    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the WebView. The URL goes to whatever app can view it,
            // and if none can, a toast is shown instead of a crash.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(intent);
            } catch (Exception e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

}
