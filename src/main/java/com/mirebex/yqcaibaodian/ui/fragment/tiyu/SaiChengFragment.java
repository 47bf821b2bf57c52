/*
 * Shows a web page in a WebView inside a fragment, with the URL, title and a margin dimension read
 * from its arguments, which are built either by the listener constructor or by launch. loadData,
 * called by the base fragment, sets up the views and WebView settings, loads the URL and then
 * calls initListener to attach the page clients. The WebViewClient moves mStateView between
 * loading, empty and content, hides page elements with injected JavaScript once a page loads, and
 * after that first good load sends other links to a new activity or to outside apps. Downloads are
 * likewise handed to outside apps.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.OverrideUrlLoadingListener;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class SaiChengFragment extends BaseFragment {

    /**
     * URL loaded at start and by the reload view; links equal to it keep loading in this WebView.
     */
    private String mUrl;

    /**
     * Title from the arguments; when non-empty it replaces the page's own title.
     */
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Set once a page finishes with a usable title; until then every link loads in place, which
     * lets redirects of the first page complete.
     */
    boolean isPageOk = false;

    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";


    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;

    public SaiChengFragment() {
    }

    /**
     * The marker title is non-empty, so loadData hides the fragment's own title bar, and
     * setNavBarTitle never passes a title to the host for fragments built this way.
     */
    public SaiChengFragment(String url, int dimenId, OverrideUrlLoadingListener overrideUrlLoadingListener) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
        bundle.putSerializable("overrideUrlLoadingListener", overrideUrlLoadingListener);

        setArguments(bundle);
    }

    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://m.sporttery.cn/wap/dtc/fb_history_data.html?s_id=4579&c_id=1076&r_id=15860&c_m=1");
        bundle.putString(WEB_TITLE, "赛程");
        // This dimension becomes a negative top margin on the WebView in loadData.
        bundle.putInt(DIMEN_ID, R.dimen.y60);

        FragmentContainerActivity.getInstance().launch(from, SaiChengFragment.class, bundle);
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

        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        // The progress bar stays hidden; loading is shown through mStateView by the WebViewClient
        // instead.
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title the fragment's own bar is shown; otherwise it is hidden and the title goes
        // to the host's navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // Pulls the WebView up by the argument dimension: a dimension of 60 px gives a top
            // margin of -60. With no DIMEN_ID the id is 0, getDimension throws, and the catch
            // leaves the layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }


        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // html页面自适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);//顾名思义，启动DOM缓存（默认不启动）

        webseting.setAppCacheMaxSize(8 * 1024 * 1024);//根据名字也很好理解，是设置缓存最大值的，由提示可以看到应该是B为单位，这里我们填的是8M。
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);//APP缓存（默认不启动）
        // This LOAD_DEFAULT replaces the LOAD_NO_CACHE set above, as the last setCacheMode call is
        // the one in effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);//网页缓存策略


        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();

        // Before KitKat images are held back until onPageFinished turns automatic loading on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        //当前网页刷新
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // Titles reach the host only for fragments not built with the marker title, and only when
        // the host is a FragmentContainerActivity.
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
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first good page, or for the original URL, false lets the WebView load
                // the link itself. Later links leave this page: web links go back and open in
                // CPWebViewActivity, anything else such as a custom scheme goes to an outside app,
                // and true stops the WebView from loading them.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        view.goBack();
                        CPWebViewActivity.launch(getActivity(), url, "对阵详情",R.dimen.y30);
                    } else {
                        try {
                            // Clearing component and selector lets the system pick a handler from
                            // the URI alone; with no handler startActivity throws and a toast is
                            // shown.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception ex) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on for the pre-KitKat case set in loadData.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a known error-page title, or a title found inside the URL counts
                // as a failed load and shows the empty state.
                if (title == null || title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") ||
                        url.contains(title)) {
                    mStateView.showEmpty();
                } else {
                    // Same rule as loadData: the argument title wins over the page's own.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each pair first defines a function that hides elements by id or class, then
                    // calls it; the call must come after its definition.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");

                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");

                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    // Set only here, so link interception starts after the first successful page.
                    isPageOk = true;
                    // Called after the elements are hidden and before content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the page itself show the empty state; failed images or scripts
                // are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {


            }
        });
    }

    /**
     * Does nothing here; subclasses can override it to act on the loaded WebView.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Downloads are not saved here; the URL is opened by whatever outside app handles it, and a
     * toast reports when none can.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long
                contentLength) {

            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            try {
                startActivity(intent);
            } catch (Exception ex) {
                UIUtils.showToast("跳转失败！");
            }

        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment; the view binder wires it to
        // iv_back.
        getActivity().finish();
    }
}
