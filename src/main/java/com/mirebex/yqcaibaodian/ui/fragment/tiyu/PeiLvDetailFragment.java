/*
 * Shows a web page in a WebView inside a fragment, taking the page URL, a title and a dimension
 * resource id from its arguments. loadData configures the WebView, registers the JavaScript bridge
 * and the download listener, loads the URL and then calls initListener, whose WebViewClient moves
 * the state view between loading, content and empty. Once a page has finished with an acceptable
 * title, isPageOk is set and later links are intercepted: most web links open another instance of
 * this fragment in a new container screen, a few are swallowed, and other schemes go to system
 * apps. Scripts injected after each accepted page hide page elements and route the page's back
 * buttons to finishing the host activity.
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
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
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

/**
 * Lint's ValidFragment check is suppressed because of the argument-taking constructor; a fragment
 * recreated by the framework uses the no-argument one, and all state here lives in the arguments
 * bundle.
 */
@SuppressLint("ValidFragment")
public class PeiLvDetailFragment extends  BaseFragment{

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
     * Argument keys; both creation paths shown set all three.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID="dimenId";
    private String mUrl;
    private String webTitle;

    boolean isRedirect = false;
    /**
     * Becomes true only after a page finishes with an acceptable title and is never reset here;
     * until then shouldOverrideUrlLoading lets every URL, redirects included, load in this
     * WebView.
     */
    boolean isPageOk = false;

    public PeiLvDetailFragment() {
    }

    /**
     * Stores the marker title so setNavBarTitle never forwards titles to the container and
     * onPageFinished shows the marker itself in mTvTitle; demenId is a dimension resource id used
     * as a negative top margin.
     */
    public PeiLvDetailFragment(String url,int demenId) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID,demenId);
        setArguments(args);
    }



    /**
     * Opens a NoTitleBar container screen with a new instance; the empty title makes
     * onPageFinished show the page's own title, and DIMEN_ID 0 leaves the margin unchanged because
     * getDimension(0) throws and loadData catches it.
     */
    public static void launch(Activity activity, String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "");
        args.putInt(DIMEN_ID, 0);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, PeiLvDetailFragment.class, args);
    }



    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @TargetApi(21)
    @Override
    protected void loadData() {
        // Avatar, detail icon and progress bar are not used here; loading is shown through the
        // state view instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // Exposes JavaScriptInterface to page scripts as window.onBack; the scripts injected in
        // onPageFinished call its onBackClick.
        mWvContent.addJavascriptInterface(new JavaScriptInterface(), "onBack");
        try {
            // Pulls the WebView up by the given dimension, e.g. a 144px resource gives a top
            // margin of -144 and hides that much of the page top; any failure keeps the layout's
            // own params.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID,0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        WebSettings setting = mWvContent.getSettings();
        setting.setJavaScriptEnabled(true);
        // 设置滚动条隐藏 Web 控件保持显示
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置字体编码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        // 多页面在同一个 WebView 中打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 设置是否应启用适用于网页的屏幕大小和缩放选项 (默认WebView的window大小是200x200dip,否则屏幕大小)
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用 HTML5 的 LocalStorage API
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//设置是否模糊缩放写true与false都行
        mWvContent.getSettings().setBuiltInZoomControls(false);//可以有缩放图标的图标设置
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);//通过html的meta数据交换进行加载以适应于屏幕大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache, kept under the app's private
        // "cache" directory when the fragment is attached.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true); //开启文件访问
        webseting.setAppCacheEnabled(true);//开启javascript应用缓存
        // Applied after the LOAD_NO_CACHE call above, so this is the cache mode in effect when the
        // page loads.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19 images are held back during load and switched on in onPageFinished, so text
        // shows first.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();
        // The reload button reloads the start URL, not whatever page is currently shown.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }


    /**
     * Forwards the title to the host's bar only when the marker title is not in use and the host
     * is a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }



    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                // Every navigation, reloads included, returns the state view to loading until
                // onPageFinished or a main-frame error changes it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The starting URL, and any URL before the page has loaded, loads in this WebView.
                // Every other link is intercepted (return true).
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) { //http连接
                        // These sub-pages of the start URL and the fixed recommend address are
                        // blocked: the WebView stays on the current page and nothing else opens.
                        if (url.equals(mUrl + "/recentmatch") || url.contains("m.iuliao.com/recommend") || url.equals(mUrl + "/betfair")) {  //这些链接拦截且不另开页面
                            return true;
                        } else {
                            // Any other web link opens in a new container screen with an empty
                            // title, so that screen shows the page's own title.
                            launch(getActivity(), url);
                            return true;
                        }
                    } else {//其他Scheme
                        try {
                            // 若地址连接非http或者https连接时，启动系统应用
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector leaves only action, category and
                            // data to pick a handler, so the scheme decides which app opens; any
                            // failure, such as no matching app, shows a toast and the link is
                            // still consumed.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                        return true;
                    }
                }
                return false;
            }

            // 加载结束
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on where loadData disabled it before API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, one of the listed error-page titles, a title contained in the URL
                // such as a bare address, or the SSL handshake message counts as a failed page and
                // shows the empty state, leaving isPageOk unchanged.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !url.contains(title) && !title.contains("525: SSL handshake failed")) {

                    // Without an argument title the page's title is shown; otherwise the argument
                    // title is, and for the marker it stays off the container bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each script stops at the first element it cannot find, except that
                    // hideFooter checks 'footer' and the notice box first. That is why each group
                    // is a separate function.
                    view.loadUrl("javascript:function hideFooter(){" + "var footer = document.getElementById('footer');" + "if(footer){footer.style.display='none';}" + "var notice = document.getElementById('notice_box');" + "if(notice){notice.style.display='none';}" + "var kj = document.getElementsByClassName('tzds_game')[0];" +
                            "kj.style.display='none';" + "}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){" + "var dgfff = document.getElementsByClassName('dgfff')[0];" + "dgfff.style.display='none';" +  "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){" + "var xgwz = document.getElementsByClassName('xgwz')[0];" + "xgwz.style.display='none';" + "}");
                    view.loadUrl("javascript:hideFooter2();");
                    // Each of these three makes the first element of one class call
                    // window.onBack.onBackClick when tapped; if a page lacks that element only
                    // that script fails, because each runs in its own loadUrl.
                    mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('header-bar-left')[0];div.onclick=function(){" + "window.onBack.onBackClick()"+"}");//  赔率头部返回按钮
                    mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('icon icon-left pull-left')[0];div.onclick=function(){" + "window.onBack.onBackClick()"+"}");// 入球头部返回按钮
                    mWvContent.loadUrl("javascript:var div = document.getElementsByClassName('icon icon-left')[0];div.onclick=function(){" + "window.onBack.onBackClick()"+"}");// 爆料头部返回按钮
                    // Hides two more back elements by class, each in its own function so a missing
                    // one does not stop the other.
                    view.loadUrl("javascript:function hideFooter3(){" + "var xgwz = document.getElementsByClassName('back-new')[0];" + "xgwz.style.display='none';" + "}");//凯利头部返回按钮
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){" + "var xgwz = document.getElementsByClassName('back-old')[0];" + "xgwz.style.display='none';" + "}");//凯利头部返回按钮
                    view.loadUrl("javascript:hideFooter4();");

                    // Set only after the scripts are queued, so links followed from now on are
                    // intercepted; loadFinish then runs before the content is shown.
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
                // Only a failing main document shows the empty state; failing images, scripts or
                // other sub-resources leave the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {

            // 进度条
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Hook called from onPageFinished after a page is accepted; empty here, so a subclass can add
     * its own handling.
     */
    protected void loadFinish(WebView view) {

    }

    public void overrideUrlLoading(WebView view, String url) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Bound to the back icon by the view binder; finishes the whole host activity rather than
        // popping the fragment.
        getActivity().finish();
    }

    // webview的下载
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the app: the file URL goes to whatever app can view it,
            // with component and selector cleared as for other schemes, and only a missing handler
            // is caught and shown as a toast.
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

    class JavaScriptInterface {
        /**
         * 返回
         */
        @JavascriptInterface
        public void onBackClick() {
            getActivity().finish();
        }

    }
}
