/*
 * Shows a web page in a WebView inside a fragment, with its own title bar, a reload control and
 * loading, empty and content states. launch or the one-argument constructor put a URL, a title and
 * a dimension id into the arguments. loadData later reads them, sets up the WebView and starts the
 * load, and initListener attaches the clients that drive the state view. The isPageOk flag is set
 * once a page finishes with a usable title, and it decides whether later link taps stay in this
 * view or are sent elsewhere.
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
public class SCLunTan1Fragment extends BaseFragment {

    /**
     * Argument keys shared by launch, the constructor and loadData.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";
    private String mUrl;
    private String webTitle;
    /**
     * Stays false until onPageFinished accepts a page, so shouldOverrideUrlLoading lets redirects
     * during the first load stay in this WebView.
     */
    boolean isPageOk = false;

    public static void launch(Activity from, String url) {
        launch(from, url, "");
    }

    /**
     * An empty title picks the container without a title bar, and this fragment's own bar then
     * shows the page title once loaded. A non-empty title uses the default container, whose nav
     * bar receives that title.
     */
    public static void launch(Activity from, String url, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        // Dimension id that loadData applies as a negative top margin on the WebView.
        bundle.putInt(DIMEN_ID, R.dimen.y28);

        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SCLunTan1Fragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, SCLunTan1Fragment.class, bundle);
        }
    }

    //一定要加，否则报错
    public SCLunTan1Fragment() {
    }

    /**
     * Used when the fragment is built directly rather than through launch. The fixed title acts as
     * a marker that setNavBarTitle ignores, so the host's nav bar is left alone.
     */
    public SCLunTan1Fragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y28);
        this.setArguments(bundle);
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
        mPbLoading.setVisibility(View.GONE);
        // A non-empty title hides the fragment's own bar and passes the title to the host. With
        // the constructor's marker title, the bar is hidden and nothing is passed on.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Pulls the WebView up by the dimension stored under DIMEN_ID, giving a top margin of
        // minus that many pixels. If the key is absent, the id is 0 and getDimension throws; the
        // exception is swallowed and the inflated layout params stay as they are.
        try {
            RelativeLayout.LayoutParams layoutParam = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true); //支持js
        mWvContent.setScrollBarStyle(0);//滚动条风格，为0指滚动条不占用空间，直接覆盖在webview上

        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //设置 缓存模式
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //对网页设置适应屏幕大小
        mWvContent.getSettings().setUseWideViewPort(true);
        //是否支持HTML的“plugins（插件）”标签
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 开启 DOM storage API 功能
        mWvContent.getSettings().setDomStorageEnabled(true);
        //不支持变焦
        mWvContent.getSettings().setSupportZoom(false);
        //是否使用其内置的变焦机制
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //设置适应Html的layout方式
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //缩放页面内容使其完整显示
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // This is the same settings object as above, so the setCacheMode call with LOAD_DEFAULT
        // below replaces the LOAD_NO_CACHE set earlier.
        WebSettings webseting = mWvContent.getSettings();
        // 开启 DOM storage API 功能
        webseting.setDomStorageEnabled(true);
        //设置 Application Caches 大小
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        // getActivity is null when the fragment is detached, and in that case the cache path is
        // left unset.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        // 设置 Application Caches 是否可用
        webseting.setAppCacheEnabled(true);
        //设置webview加载的页面的模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode exists only from Lollipop, the first level above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //不加载图片
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below KitKat, automatic image loading starts off and is turned on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());


        // mUrl is also the URL that shouldOverrideUrlLoading compares against and the one the
        // reload control loads again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }


    /**
     * Forwards the title only when it is not the constructor's marker and the host is a
     * FragmentContainerActivity; otherwise it does nothing.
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
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStateView.showLoading();
            }

            // Returns true, handling the link outside this WebView, only after a page has been
            // accepted and only when the URL differs from mUrl. http and https links open in
            // CPWebViewActivity. Any other scheme goes to an ACTION_VIEW intent with component and
            // selector cleared so the system resolves it, and a toast shows if starting it fails.
            // In every other case it returns false and the WebView loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean goToActivity = false;
                if (isPageOk && !url.equals(mUrl)) {
                    goToActivity = true;
                    if (url.startsWith("http")||url.startsWith("https")) {
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                in.setSelector(null);
                            }
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");

                        }
                    }
                }
                return goToActivity;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns back on the image loading that loadData left off below KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or one matching a known error page, counts as a failure. The empty
                // state shows and isPageOk is not set, so links still load in place.
                if (null == title || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                    return;
                }
                //截取标题，去掉说彩
                if (title.contains("_说彩"))
                    title = title.substring(0, title.indexOf("_说彩"));
                // With no title argument, the fragment's bar is shown with the page title;
                // otherwise the argument takes the place of the page title.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                // Defines and runs a script that hides the first element with class
                // platNoticeList.
                view.loadUrl("javascript:function hideFootera(){document.getElementsByClassName('platNoticeList')[0].style.display='none';}");
                view.loadUrl("javascript:hideFootera();");
                view.loadUrl("javascript:function hideFooter1(){666666666666}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter2(){6666666666666}");
                view.loadUrl("javascript:hideFooter2();");
                // Set before loadFinish runs, so subclasses see the page as accepted.
                isPageOk = true;
                loadFinish(view);
                mStateView.showContent();
            }


            // Only main-frame failures switch to the empty state; failing subresources leave the
            // state unchanged. The system calls this overload only on API 23 and later.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });


        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once the page reports full progress.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });


    }

    /**
     * Empty hook called after each accepted page, just before the content state shows; subclasses
     * can override it.
     */
    protected void loadFinish(WebView webView) {

    }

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
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * Bound through the ViewBinder's debounced listener. It finishes the host activity, so
     * getActivity must be non-null when it runs.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * 下载链接交给系统处理
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Hands the download URL to whatever app handles ACTION_VIEW for it, and shows a toast if
         * no activity can be started.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
