/*
 * Hosts one web page in a WebView with a native title, a reload control and loading or empty
 * states, either launched on its own or embedded as a tab. loadData reads the url, webTitle and
 * dimenId arguments, configures the web view, loads the URL and installs the clients from
 * initListener. The clients share mUrl, webTitle and isPageOk. Once the first page passes the
 * title check in onPageFinished, isPageOk turns on, and later taps on links to other URLs leave
 * this view for BiFenDetailFragment or an outside app.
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
public class BiFenFragment extends BaseFragment {

    public static final String URL = "url";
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
    public static final String WEB_TITLE = "webTitle";
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Stays false until a page finishes with a valid title. While it is false,
     * shouldOverrideUrlLoading lets the WebView follow every navigation itself, so redirects of
     * the start page are not treated as link taps.
     */
    boolean isPageOk = false;
    private String mUrl;


    public BiFenFragment() {

    }

    /**
     * Used for tabs. The title NewCPWebViewMyFragment acts as a marker that setNavBarTitle checks,
     * so an embedded page never renames the host activity's bar. Because the marker is not empty,
     * loadData also hides this fragment's own title bar.
     */
    public BiFenFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y55);
        setArguments(bundle);
    }

    public static void launch(Activity from, String url, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y55);
        // An empty webTitle picks the container without a title bar. Otherwise the default
        // container is used, and the title goes to its nav bar through setNavBarTitle.
        if (TextUtils.isEmpty(webTitle))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, BiFenFragment.class, bundle);
        else
            FragmentContainerActivity.getInstance().launch(from, BiFenFragment.class, bundle);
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

        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title, the fragment's own bar is shown and later filled with the page title in
        // onPageFinished. With a title, the own bar is hidden and the title goes to the host's
        // bar.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Pulls the web view up by the dimension named by dimenId; both creators pass
            // R.dimen.y55, which gives a negative top margin of that size. A missing or zero
            // dimenId makes getDimension throw Resources.NotFoundException, which the empty catch
            // swallows, leaving the layout's own params in place.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);                    // 设置可以执行JavaScript
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);           // 取消滚动条白边效果
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT is set further down, and that later call is the cache mode in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);                //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);  //支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);                    //设置是否开启DOM存储
        mWvContent.getSettings().setSupportZoom(false);                           // 缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);                   // 缩放
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);                   //缩放至屏幕的大小
        WebSettings webseting = mWvContent.getSettings();
        //设置缓存
        webseting.setDomStorageEnabled(true);
        // 设置缓存大小
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        // 开启 Application Caches 功能
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The check passes from API 21 on, matching the RequiresApi mark; mixed content lets an
        // https page pull in http resources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置图片加载
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch(); //支持获取手势焦点
        //判断系统版本是否 4.4 及以上
        if (Build.VERSION.SDK_INT >= 19) {
            // Network images are blocked until onProgressChanged reports 100. Below API 19,
            // automatic image loading also starts off, and onPageFinished switches it on.
            mWvContent.getSettings().setLoadsImagesAutomatically(true);  // 加载图片
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);  // 加载图片
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is kept for the reload view and for the same-URL check in shouldOverrideUrlLoading.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always loads the argument URL again, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(this.mUrl));
    }

    private void setNavBarTitle(String title) {
        // Checks the stored webTitle, not the title argument, so a tab created with the marker
        // never changes the host bar even when the page title arrives. The host must also be a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
            activity.setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);//支持js
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every navigation start, redirects included, switches the state view to loading
                // until onPageFinished shows content or the empty state.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverRide = false;
                // For example, after the first good load, a tap on an http link opens a new
                // BiFenDetailFragment. A scheme such as tel: goes through ACTION_VIEW to another
                // app, with a toast if that fails. Returning true keeps the current page in place.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        BiFenDetailFragment.launchbf(getActivity(), url);
                    } else {
                        // 非网页协议交给外部应用处理
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    isOverRide = true;
                }
                return isOverRide;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // The page counts as failed when the title is null, starts with one of the listed
                // error texts, contains the handshake failure text, or is contained in the URL, as
                // when the reported title is the address itself.
                boolean isValid = title != null
                        && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")
                        && !url.contains(title)
                        && !title.contains("525: SSL handshake failed");
                if (!isValid) {
                    mStateView.showEmpty();
                } else {
                    // A webTitle passed in wins over the page's own title for both the own bar and
                    // the host bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each helper is defined and called in its own loadUrl. When
                    // getElementsByClassName(...)[0] finds nothing, reading style throws, which
                    // stops only that helper and not the later ones.
                    view.loadUrl("javascript:function hideFooter(){" +
                            "var footer = document.getElementById('footer');if(footer){footer.style.display='none';}" +
                            "var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}" +
                            "var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    // Set only after an accepted page, so the link handling in
                    // shouldOverrideUrlLoading starts with the first good load.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts or subframes are ignored; only a failed main
                // document switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once progress reaches 100, so images load
                // after the page text.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);


                }

            }
        });
    }

    /**
     * Does nothing here; it runs after each accepted page and before the state view shows content.
     */
    protected void loadFinish(WebView webView) {

    }


    /**
     * Bound to iv_back by the view binder, this closes the whole host activity, not only this
     * fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The web view does not save downloads itself. The URL goes to whichever app handles
            // ACTION_VIEW, and a toast shows when no app can take it.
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
