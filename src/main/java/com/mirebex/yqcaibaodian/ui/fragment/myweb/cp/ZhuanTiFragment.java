/*
 * Shows a web page inside a fragment, either hosted by FragmentContainerActivity through launch or
 * built directly with a URL. Bundle arguments (URL, title, dimen id) drive loadData, which sets
 * the title, shifts the WebView, configures its settings, loads the URL and installs the clients
 * through initListener. Until the first page passes a title check, the WebViewClient keeps every
 * navigation inside the view. After that, http links open in CPWebViewActivity and other schemes
 * go to external apps. The same check sets isPageOk, hides page elements with injected JavaScript
 * and calls the loadFinish hook for subclasses.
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
public class ZhuanTiFragment extends BaseFragment {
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
     * Bundle keys that loadData reads back; launch and the URL constructor write them.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
    // dimenId :  可能某些 title bar 需要调整(因为有的页面需要有标题栏，有的页面不需要.所有需要根据需求来调整WebView的高度)
    public static final String DIMEN_ID = "dimenId";

    /**
     * Kept so the reload button can reload the starting URL and shouldOverrideUrlLoading can
     * compare against it.
     */
    private String mUrl;
    private String webTitle;
    /**
     * Stays false until a page passes the title check in onPageFinished, and until then every
     * navigation loads in this WebView; nothing here sets it back to false.
     */
    boolean isPageOk = false;

    /**
     * Opens the topic list page through FragmentContainerActivity. DIMEN_ID 0 is not a valid
     * resource id, so the margin step in loadData throws and is skipped, leaving the WebView at
     * its full layout size.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.9188.com/activity/article/list.html?lotteryflag=99");
        bundle.putString(WEB_TITLE, "专题");
        bundle.putInt(DIMEN_ID, 0);
        FragmentContainerActivity.getInstance().launch(from, ZhuanTiFragment.class, bundle);
    }

    /**
     * The system recreates fragments through a no-argument constructor, and the arguments bundle
     * survives that recreation.
     */
    public ZhuanTiFragment() {}

    //自由使用方式
    public ZhuanTiFragment(String url, int dimenId, OverrideUrlLoadingListener overrideUrlLoadingListener) {
        // The fixed title value marks fragments built this way. Because it is non-empty, loadData
        // hides the in-page title bar, and setNavBarTitle leaves the host title unchanged.
        final Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
        // putSerializable requires the listener type to be Serializable so it can travel in the
        // Bundle.
        bundle.putSerializable("overrideUrlLoadingListener",overrideUrlLoadingListener);
        setArguments(bundle);
    }
    @Override
    protected BasePresenter createPresenter() {
        // Returns no presenter; the fragment works directly on its views.
        return null;
    }
    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = 21)
    @Override
    protected void loadData() {
        // The avatar, detail icon and loading bar are hidden, and nothing in this class shows them
        // again.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // An empty or missing title shows the layout's own title bar, and onPageFinished later
        // fills it with the page title. A non-empty title hides that bar and sends the title to
        // the host's navigation bar.
        webTitle=getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // A negative top margin equal to the DIMEN_ID dimension pulls the WebView up over the
            // title area; a 48px dimension, for example, gives a margin of -48. An invalid id such
            // as 0 makes getDimension throw, and the catch leaves the layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception ignored){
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
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);
        // Caps the application cache at 8 * 1024 * 1024 = 8388608 bytes. The cache lives in the
        // app's private "cache" directory, which is set only while the fragment is attached to an
        // activity.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This call comes after the earlier LOAD_NO_CACHE call, so LOAD_DEFAULT is the cache mode
        // in effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Lets an https page load http subresources.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, images start off and onPageFinished switches them on, so text appears
        // before images load.
        if (Build.VERSION.SDK_INT >= 19) {//4.4 及以上的系统自动加载图片
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl=getArguments().getString(URL);
        // loadUrl only starts the load, so the client installed just after it by initListener is
        // in place for the page callbacks.
        mWvContent.loadUrl(mUrl);
        initListener();
        // A tap on reload repeats the starting URL, not the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // The check uses the webTitle field, not the argument, so fragments built with the URL
        // constructor never change the host title; hosts other than FragmentContainerActivity are
        // ignored.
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
                // Load 进度条
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, while true means this code
                // handled it. Before the first good page, and for the starting URL, loading stays
                // in place, so redirects during the first load complete inside the view.
                boolean overRide = false;
                if (!isPageOk || url.equals(mUrl)) {
                    overRide = false;
                } else {
                    overRide = true;
                    // Non-web schemes go to whatever external app handles them. Clearing the
                    // component and selector keeps the intent an implicit browsable view.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                            UIUtils.showToast("跳转失败！");
                        }
                    } else {
                        // Web links open in a new CPWebViewActivity given R.dimen.y1, and goBack
                        // returns this view to its previous page.
                        view.goBack();
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y1);
                    }
                }
                return overRide;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Switches images on for systems below API 19, where loadData started with them
                // off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !url.contains(title)) {
                    mStateView.showContent();
                    // The page's own title is used only when no title argument was given.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // 隐藏底部菜单、公告和 tzds_game
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    // Each function is defined by one javascript: load and run by the next, so
                    // each definition must come before its call.
                    view.loadUrl("javascript:hideFooter();");

                    // 隐藏 dgfff 元素
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // 隐藏 xgwz 元素
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    // 隐藏返回新版按钮
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");

                    // 隐藏返回老版按钮
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    // 供子类在页面加载完成后处理
                    isPageOk = true;
                    // isPageOk is set before loadFinish runs, so from here on
                    // shouldOverrideUrlLoading sends later links elsewhere.
                    loadFinish(view);
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state; a failed image or script
                // leaves the page showing.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress updates are received and ignored.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * An empty hook called after each page passes the title check in onPageFinished; subclasses
     * override it to work on the loaded page.
     */
    protected void loadFinish(WebView webView) {

    }

    /**
     * Nothing is saved here: the download URL is handed to an external app through a browsable
     * view intent, and a missing handler shows a failure toast.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not only this fragment.
        getActivity().finish();
    }
}
