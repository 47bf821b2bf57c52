/*
 * Shows one web page in a WebView, with a title bar, a reload control and loading, content and
 * empty states. launch packs a URL, a title and a top-margin dimension id into arguments and opens
 * the fragment in a container activity; the no-argument constructor sets default arguments
 * instead. loadData configures the WebView, shifts it by the dimension, loads the URL and installs
 * the client through initListener. The client shares isPageOk with URL routing: after a page
 * finishes with an acceptable title, links other than the start URL leave this WebView for a new
 * screen or another app.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class ACLotteryFragment extends BaseFragment {
    /**
     * These are argument keys read back in loadData. DIMEN_ID holds a dimension resource id, not a
     * pixel value.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    @Bind(R.id.wv_content)
    protected WebView mWvContent;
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
    TextView mTvReload;//重加载
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    private String webTitle;
    private String mUrl;
    /**
     * This is set true in onPageFinished once a page loads with an acceptable title. Until then,
     * shouldOverrideUrlLoading keeps every URL in this WebView.
     */
    boolean isPageOk = false;

    /**
     * A null or empty title picks the container variant without a title bar; any other title uses
     * the default container. The dimension y29 is always stored as the margin resource.
     */
    public static void launch(Activity from, String webTitle, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y29);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ACLotteryFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ACLotteryFragment.class, bundle);
        }
    }

    /**
     * These are the default arguments for a fragment created directly. The title string also works
     * as a marker that setNavBarTitle checks to leave the container's bar alone.
     */
    public ACLotteryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.aicai.com/kjgg/index.do?agentId=1&vt=5");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y29);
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


    /**
     * Hides the avatar, detail icon and progress bar, sets titles, configures the WebView and
     * starts the load. Later settings overwrite earlier ones.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // A non-empty title hides this fragment's own bar and is sent to the container's bar
        // instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // The WebView is pulled upward by the named dimension: for example, a dimension of 40px
        // gives a top margin of -40. A missing argument looks up id 0, which throws, and the
        // layout params are then left unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0,
                    0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception ignored) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置加载的缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 使用扩大视野的方式显示页面
        mWvContent.getSettings().setUseWideViewPort(true);
        // 支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用localStorage 和 DomStorage
        mWvContent.getSettings().setDomStorageEnabled(true);
        // 禁用放大缩小
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置自动适应屏幕大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        final WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);// 设置缓存的最大值
        if (getActivity() != null) {
            // 设置应用缓存存放路径
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);// 设置缓存存放路径
        }
        webseting.setAllowFileAccess(true);// 设置可以访问文件
        webseting.setAppCacheEnabled(true);// 设置使用appCacahe
        // This overrides the LOAD_NO_CACHE set above, so the final cache mode is LOAD_DEFAULT.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // 根据版本的不同，设置webView加载网页上的图片
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl keeps the start URL. The reload control loads it again, and
        // shouldOverrideUrlLoading compares against it.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Does nothing when webTitle is the constructor's marker or when the host is not a
     * FragmentContainerActivity, which keeps the cast below from failing. The check reads the
     * field webTitle, not the parameter.
     */
    private void setNavBarTitle(String title) {
        if ("NewCPWebViewMyFragment".equals(webTitle) || !(getActivity() instanceof FragmentContainerActivity)) {
            return;
        }
        ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
    }

    /**
     * Replaces the WebView's client on each call. The client moves mStateView through its loading,
     * content and empty states.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);// javaScriptEnabled
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each main-frame navigation, redirects included, shows the loading state again.
                mStateView.showLoading();
            }

            /** 点击链接后到达这里，如为activity或phone协议，则跳转处理 */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page has loaded, every URL loads here, so a redirect of the start
                // URL stays in this WebView. After that only the start URL loads here; every other
                // link returns true and opens elsewhere.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                }
                // Web links containing help/ open in CPWebViewActivity with dimension y30. Other
                // web links open a new instance of this fragment with an empty title, which picks
                // the container without a title bar.
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (url.contains("help/")) {
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
                    } else {
                        ACLotteryFragment.launch(getActivity(), "", url);
                    }
                } else {
                    // Non-web schemes go to whatever app handles the URI. If none does,
                    // startActivity throws, and the catch turns that into a toast.
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    } catch (Exception e) {
                        UIUtils.showToast("跳转失败！");
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This pairs with the pre-19 setting in loadData: images held back during the load
                // are enabled once the page finishes.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one starting with one of these error texts, counts as a failed
                // load. It shows the empty state and leaves isPageOk unchanged.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开")
                        && !title.contains("525: SSL handshake failed")) {
                    // With no title argument, the page's own title fills this fragment's bar and
                    // makes the bar visible.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each javascript: URL runs in the current page. The second definition of
                    // hideFooter1 replaces the first, so each definition must stay directly before
                    // its own call.
                    view.loadUrl(
                            "javascript:function hideFooter1(){document.getElementsByClassName('h_popup_mask')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl(
                            "javascript:function hideFooter1(){var vs = document.getElementsByClassName('jq_li_lottery');for(var i=0;i<vs.length;i++){if(i==1){vs[i].style.display='none';}else{vs[i].style.width='33.3%';}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    // This is set only after a good page, so from then on link taps leave this
                    // WebView.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also reports errors for sub-resources; only a failed main document
                // switches the page to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress is ignored, so mPbLoading stays hidden as loadData left it.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * A hook for subclasses. It is called after a good page finishes and its scripts are queued,
     * before the content state shows.
     */
    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands any download the page starts to the system as a view intent for its URL, and ignores
     * the other parameters. If no app handles the intent, a toast is shown.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

}
