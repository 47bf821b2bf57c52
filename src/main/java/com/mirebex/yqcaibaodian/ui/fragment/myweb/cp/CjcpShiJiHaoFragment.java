/*
 * Shows a mobile web page in a WebView under a custom title bar and decides where tapped links go.
 * The no-argument constructor and launch both supply a URL, a title and a dimension id as
 * arguments. loadData reads these arguments, configures the WebView, loads the URL and calls
 * initListener. The WebViewClient installed there moves mStateView between loading, empty and
 * content, and after each good page load it injects scripts that hide page sections and sets
 * isPageOk. Once isPageOk is true, other web links open a detail fragment and non-web schemes go
 * to the system as VIEW intents, as downloads do.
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
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class CjcpShiJiHaoFragment extends BaseFragment {
    /**
     * Argument keys that loadData reads back through getArguments().
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    /**
     * These fields are package-visible or protected so that the generated ViewBinder in the same
     * package can assign them; after unbind they are null.
     */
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
     * URL loaded at start. shouldOverrideUrlLoading compares against it so the starting page
     * always loads in place, and the reload button reuses it.
     */
    private String mUrl;

    boolean isRedirect = false;
    /**
     * Set true in onPageFinished after the first page with a usable title; from then on other URLs
     * are no longer loaded in place. Nothing here resets it to false.
     */
    boolean isPageOk = false;
    /**
     * Title taken from the arguments; when it is not empty it replaces the page's own title in
     * onPageFinished.
     */
    private String webTitle;


    /**
     * Gives the fragment default arguments so it works when created without launch. The title
     * value is the sentinel that setNavBarTitle checks, so in that case the host's nav bar title
     * is left alone.
     */
    public CjcpShiJiHaoFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.cjcp.com.cn/index.php?m=newshijihao&a=shijihao");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y75);
        setArguments(bundle);
    }


    /**
     * Builds the same arguments as the constructor, but with a display title instead of the
     * sentinel, and passes them with this class to FragmentContainerActivity.
     */
    public static void launch(Activity context) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.cjcp.com.cn/index.php?m=newshijihao&a=shijihao");
        bundle.putString(WEB_TITLE, "试机号");
        bundle.putInt(DIMEN_ID, R.dimen.y75);
        FragmentContainerActivity.getInstance().launch(context, CjcpShiJiHaoFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all behavior lives in this fragment.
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
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title, the in-layout title bar is shown. With any other title, that bar is
        // hidden and the title goes to the host activity through setNavBarTitle.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        //解决半屏覆盖问题
        try {
            // A negative top margin equal to the DIMEN_ID dimension pulls the WebView up over the
            // top of its parent. If the argument is missing, the default id 0 makes getDimension
            // throw, and the empty catch leaves the layout as it was.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - this.getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }

        // JavaScript must be on for the hide-section scripts injected in onPageFinished to run.
        mWvContent.getSettings().setJavaScriptEnabled(true);

        //设置滚动条
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //设置字符编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");

        // This no-cache mode is overridden further down by LOAD_DEFAULT, which is the mode in
        // effect when the page loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 缓存模式
        mWvContent.getSettings().setSupportMultipleWindows(false); // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON); // 支持插件

        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false); // 设置变焦
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);


        //启用localstorage
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        //最大缓存
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            //缓存路径
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        //允许读取文件
        webseting.setAllowFileAccess(true);
        //开启应用缓存
        webseting.setAppCacheEnabled(true);
        //默认缓存策略
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Above API 19 the compatibility mixed-content mode lets a secure page still load some
        // insecure resources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //不阻塞网络图片
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();

        // Before API 19 images start disabled; onPageFinished turns them back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api版本19及以上
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else { // api版本小于19
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        // The URL comes straight from the arguments with no check before loadUrl.
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload retries the starting URL, not whatever page the WebView shows now.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }


    /**
     * 设置二级页面标题
     *
     * @param title
     */
    private void setNavBarTitle(String title) {
        // This checks webTitle, not the title argument, so the sentinel from the constructor
        // blocks every nav bar update, including the page title passed from onPageFinished.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            // Only a FragmentContainerActivity host receives the title; any other host is ignored.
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
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                // Shows the loading state at each page start; onPageFinished or onReceivedError
                // then moves it on.
                mStateView.showLoading();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isDeal = true;
                // Until the first page has loaded (redirects included), and for the starting URL,
                // pages load inside this WebView (false). After that every other URL returns true,
                // so the WebView stays on the current page.
                if (!isPageOk || url.equals(mUrl)) {
                    isDeal = false;
                } else {
                    // Any URL not starting with http is treated as an app scheme and sent to the
                    // system. Clearing the component and selector leaves the action, the data and
                    // the browsable category to resolve it.
                    if (!url.startsWith("http")
                            && !url.startsWith("https")) {// 不是单独的链接地址，调用系统默认的进行跳转
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            // Any failure, including no matching app, is reported by a toast. The
                            // WebView still stays on its page because isDeal remains true.
                            UIUtils.showToast("跳转失败！");
                        }
                    } else {
                        // This one exact URL shows a maintenance notice instead of opening a
                        // detail page.
                        if ("https://m.cjcp.com.cn/shijihao/".equals(url)) {
                            UIUtils.showToast("正在维护中！");
                        } else {
                            //其他链接打开详情页
                            CjcpShiJiHaoDetailFragment.launch(getActivity(), url);
                        }
                    }

                }
                // Returning true tells the WebView not to load the URL itself.
                return isDeal;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables images that loadData disabled before API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a known error-page title prefix, or a title contained in the URL
                // counts as a failed load. In that case the empty state is shown and isPageOk is
                // not set.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || url.contains(title)) {
                    mStateView.showEmpty();
                } else {
                    // With no title argument the page's own title is used; otherwise the fixed
                    // title wins.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //隐藏页脚
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName(\'footer\')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    //隐藏wraps区域
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById(\'wraps\');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    //隐藏wraps区域
                    view.loadUrl("javascript:function hideFooter7(){var xgwz = document.getElementsByClassName(\'wraps\')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");
                    //去掉底部
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById(\'footer\');if(footer){footer.style.display='none';}var notice = document.getElementById(\'notice_box\');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName(\'tzds_game\')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    //隐藏dgfff区域
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName(\'dgfff\')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    //去掉相关文章
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName(\'xgwz\')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    //去掉返回新版本
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName(\'back-new\')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    //去掉返回旧版本
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName(\'back-old\')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    // Set only after a page with a usable title, so links are intercepted only
                    // once real content is showing.
                    isPageOk = true;
                    // Hook for subclasses; it runs before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the empty state; a failed image or script on
                // the page is ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // Progress updates arrive and are dropped, so mPbLoading stays hidden.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * 页面加载完成后
     *
     * @param webView
     */
    protected void loadFinish(WebView webView) {

    }


    /**
     * Finishes the whole host activity, not just this fragment; the ViewBinder's debounced
     * listener also calls this method.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }


    /**
     * Hands every WebView download to an external app as a browsable VIEW intent. Only
     * ActivityNotFoundException is caught, and it is shown as a toast.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
}
