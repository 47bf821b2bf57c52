/*
 * Shows a web page in a WebView inside a fragment, reading its URL, optional title and a height
 * dimension from the fragment arguments. The static launch methods, or the one-argument
 * constructor, pack these values into a Bundle. loadData then configures the WebView, pulls it up
 * by the dimension, loads the URL and calls initListener to install the page clients. After the
 * first page finishes successfully, web links other than the starting URL open in a separate
 * trend-detail screen. The finish handler also hides page blocks with injected scripts, and the
 * fields isPageOk and mUrl tie loading, navigation and reload together.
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
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;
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
public class CjcpCaiZhonglFragment extends BaseFragment {

    protected
    @Bind(R.id.wv_content)
    WebView mWvContent;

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
    /**
     * Argument keys that launch and the constructor write and that loadData reads back.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";
    boolean isRedirect = false;
    /**
     * Becomes true after the first page passes the failure check in onPageFinished and is never
     * reset. From then on, navigation to any URL other than mUrl leaves this view.
     */
    boolean isPageOk = false;

    // 加载的url
    private String mUrl;
    /**
     * Title taken from the arguments; when it is empty, the page's own title is shown after
     * loading.
     */
    private String webTitle;

    public CjcpCaiZhonglFragment() {
    }
    /**
     * Used when the fragment is built directly rather than through launch. The fixed marker title
     * makes setNavBarTitle skip the host's bar, and R.dimen.y65 sets how far the WebView is pulled
     * up.
     */
    public CjcpCaiZhonglFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y65);
        setArguments(bundle);
    }

    public static void launch(Activity activity,
                              String url) {
        // Height 0 is not a valid resource id, so the margin lookup in loadData throws, the
        // exception is caught, and the WebView keeps its normal position.
        launch(activity, url, 0);
    }

    public static void launch(Activity activity,
                              String url,
                              @DimenRes int heightDimenId) {
        launch(activity, url, null, heightDimenId);
    }

    public static void launch(Activity activity,
                              String url,
                              String webTitle,
                              @DimenRes int heightDimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, heightDimenId);
        // An empty title picks the container without a title bar; otherwise the default container
        // is used and its nav bar can show webTitle.
        if(TextUtils.isEmpty(webTitle)){
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, CjcpCaiZhonglFragment.class, bundle);
        }else {
            FragmentContainerActivity.getInstance().launch(activity, CjcpCaiZhonglFragment.class, bundle);
        }
    }



    @Nullable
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
        // 初始化
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if(TextUtils.isEmpty(webTitle)){
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle); // 从外部获得文章标题
        }else{
            // With a title supplied, the fragment's own bar is hidden and the host activity's nav
            // bar shows the title instead.
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // 将WevView往上拉至隐藏标题
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Sets a negative top margin equal to the dimension; for example, a dimension
            // resolving to 65 px gives a margin of -65, moving the WebView 65 px up. A dimension
            // id of 0 makes getDimension throw, and the empty catch leaves the layout as it was.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        // WebView相关配置管理
        mWvContent.getSettings().setJavaScriptEnabled(true);

        // 滚动条覆盖在内容之上
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 缩放至屏幕的大小
        mWvContent.getSettings().setUseWideViewPort(true);
        // 开启或关闭插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //开启DomStorage缓存
        mWvContent.getSettings().setDomStorageEnabled(true);
        // 不支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        // 隐藏显示的缩放按钮
        mWvContent.getSettings().setBuiltInZoomControls(false);
        // 设置单列布局
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 将图片调整到适合webview的大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // 设置缓存
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);//打开本地缓存提供JS调用
        // 1024 * 1024 * 8 = 8388608 bytes, or 8 MB.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        // 设置缓存路径
        if (getActivity() != null) {
            // Building the cache path needs the activity, so it is set only while the fragment is
            // attached.
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This is the last cache mode set, so it replaces the LOAD_NO_CACHE applied above.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Before KitKat, images start switched off and onPageFinished turns them on once the page
        // has finished loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4以上就自动加载图片
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // 填充加载的内容
        mUrl = getArguments().getString(URL);
        // mUrl is kept because shouldOverrideUrlLoading compares navigations against it and the
        // reload button loads it again.
        mWvContent.loadUrl(mUrl);

        // 初始化监听事件
        initListener();

        // Reload always goes back to the starting URL, not to the page currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }
    private void setNavBarTitle(String title) {
        // Compares the stored webTitle rather than the title argument, so a fragment made with the
        // one-argument constructor never updates the host's bar. Only a FragmentContainerActivity
        // host gets its bar set.
        if("NewCPWebViewMyFragment".equals(webTitle)){
            return;
        }
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
        }
    }


    @Override
    public void initListener() {

        // 让WebView支持Js
        mWvContent.getSettings().setJavaScriptEnabled(true);

        // These callbacks drive mStateView: loading when a page starts, content on success, and
        // empty on failure.
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始加载时显示加载中
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page has loaded, any URL (a redirect included) stays in this
                // WebView; after that only an exact match with the starting URL does.
                if (!isPageOk || url.equals(mUrl)) {
                    // 初始url在本WebView中加载
                    return false;
                } else {
                    // 其他的http链接跳转到走势详情页
                    if (url.startsWith("http") || url.startsWith("https")) {

                        // A login address only shows a toast; every other web link opens
                        // CjcpTrendDetailFragment with R.dimen.y30, and returning true keeps the
                        // WebView from loading it here.
                        if (url.contains("caipiaow.com/index.php?&m=user&a=login")) {
                            // 登录页暂不支持
                            UIUtils.showToast("功能开发中！");
                        } else  if (url.contains("m.cjcp.com.cn/zst")) {
                            // 走势图跳转
                            CjcpTrendDetailFragment.launch(getActivity(), url, R.dimen.y30);
                        } else {
                            // 走势图跳转
                            CjcpTrendDetailFragment.launch(getActivity(), url, R.dimen.y30);
                        }
                    } else {
                        // Non-web schemes are neither loaded nor passed on, because returning true
                        // stops the WebView and nothing else handles them.
                        return true;
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Finishes the pre-KitKat image deferral that loadData set up.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String web_title = view.getTitle();

                // The page counts as failed when it has no title, a title starting with one of the
                // listed error texts, or a title found inside the URL itself. Any of these shows
                // the empty state and leaves isPageOk unchanged.
                if (web_title==null || web_title.startsWith("系统发生错误") || web_title.startsWith("找不到网页") || web_title.startsWith("网页无法打开")   || url.contains(web_title) ){  // 断网时显示该内容
                    //加载失败页面
                    mStateView.showEmpty();
                } else {
                    // 页面加载成功后，隐藏不必要的样式
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(web_title); // 加载网页后，填充标题
                        setNavBarTitle(web_title); // 加载网页后，填充标题
                    } else {
                        mTvTitle.setText(webTitle); // 加载网页后，填充标题
                        setNavBarTitle(webTitle); // 加载网页后，填充标题
                    }
                    // Each script is injected in two steps, first defining a function and then
                    // calling it. Each function hides page elements by setting their display to
                    // none.
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter7(){var xgwz = document.getElementById('m_fuzhi');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter7();");
                    view.loadUrl("javascript:function hideFooter8(){var vs = document.getElementsByTagName('iframe');for(var i=0;i<vs.length;i++){if(vs[i].src.indexOf('https://pos.baidu.com') != -1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter8();");

                    // Replaces window.alert, so a page alert only adds and removes a hidden iframe
                    // and no dialog appears.
                    view.loadUrl("javascript:window.alert = function(name){var iframe = document.createElement(\"IFRAME\");iframe.style.display=\"none\";iframe.setAttribute(\"src\", 'data:text/plain,');document.documentElement.appendChild(iframe);iframe.parentNode.removeChild(iframe);}");

                    // 隐藏底部、公告和tzds_game区块
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");

                    // 隐藏dgfff区块
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // 隐藏xgwz区块
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    // 隐藏back-new区块
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    // 隐藏back-old区块
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    // Set after the scripts are queued and before loadFinish runs, so subclasses
                    // see the page as ready.
                    isPageOk = true;
                    loadFinish(view); // 初始化加载完毕，在子类应用
                    mStateView.showContent();
                }
            }

            // On newer APIs this also fires for failed subresources; only a main-frame failure
            // switches to the empty state.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 网络异常加载页面
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    return;
                }
                // 显示加载失败界面
                mStateView.showEmpty();
            }
        });


        // 设置WebChromeClient类
        mWvContent.setWebChromeClient(new WebChromeClient() {
            // Progress is ignored; the loading state comes from the WebViewClient callbacks
            // instead.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }
    /**
     * Empty hook, called after each successful page finish; subclasses override it to act on the
     * loaded page.
     */
    protected void loadFinish(WebView view) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Hands the download URL to whatever app handles ACTION_VIEW. If no app does, the
            // exception is dropped and nothing happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }

    }

}
