/*
 * A fragment that shows a URL from its arguments in a WebView and keeps browsing on the first
 * page. launch and the two-argument constructor fill the argument bundle. loadData reads that
 * bundle, sets up the title, shifts the WebView up, configures it, loads the URL and installs the
 * clients through initListener. The WebViewClient opens any other link in a new CPWebViewActivity
 * or an external app. After each page loads it injects scripts that hide page elements, calls the
 * loadFinish hook and switches mStateView between loading, content and empty. mUrl and webTitle
 * are shared between loadData and these callbacks.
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class WebAy30Fragment extends BaseFragment {
    /**
     * Bundle keys written by launch and the constructor, and read in loadData.
     */
    public static final String URL = "url";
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
     * The first URL loaded; link handling compares against it, and the reload button requests it
     * again.
     */
    private String mUrl;
    /**
     * Caller-supplied title; the value "NewCPWebViewMyFragment" also stops setNavBarTitle from
     * updating the host.
     */
    private String webTitle;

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
        // getArguments() must be non-null here; launch and the two-argument constructor set it,
        // while the no-argument constructor alone does not.
        webTitle = getArguments().getString(WEB_TITLE);

        // With an empty title, the in-page bar is shown with empty text, and onPageFinished later
        // fills it from the page; otherwise the bar is hidden and the title goes to the host's nav
        // bar.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        //按传入的尺寸上移WebView
        try {
            //noinspection WrongConstant
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Top margin is the negated dimension, so a resource resolving to 30px gives -30 and
            // pulls the WebView up 30px; the default id 0 makes getDimension throw, which is
            // caught and leaves the layout unchanged.
            layoutParam.setMargins(0, (int) (0.0F - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);//设置支持JavaScript
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条覆盖在WebView内容区域内
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不使用缓存
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWvContent.getSettings().setDomStorageEnabled(true);
        //禁用WebView缩放功能
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); //设置缓冲大小，8M

        // Without an attached activity, no cache path is set.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath(); //设置缓存路径
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE set above, since the last setCacheMode call is the one
        // in effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // On API levels above 19, HTTPS pages may load HTTP subresources.
        if (android.os.Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
// 不阻止网络图片
        mWvContent.getSettings().setBlockNetworkImage(false);

        mWvContent.requestFocusFromTouch();
        // Below KitKat, image loading is deferred; onPageFinished turns it back on once the page
        // is done.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());  //下载交给外部应用处理
        mUrl = getArguments().getString(URL);
        // The clients are installed right after this call by initListener.
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always re-requests the original mUrl, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));

    }

    private void setNavBarTitle(String s) {
        // The check reads the webTitle field, not s, so the marker title blocks every update,
        // including page titles passed in from onPageFinished.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity)
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(s);
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every page start, including the first load and reloads.
                mStateView.showLoading();
            }

            //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true,
            //不接管则返回 false
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.equals(mUrl)) {
                    // A prefix of "http" already matches "https" URLs.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        view.goBack();
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector leaves the intent purely implicit,
                            // resolved by scheme and the BROWSABLE category.
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    return true;
                }
                return false;
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Redirects are left to the WebView so that a server redirect does not spawn a new
                // screen; other requests reuse the string overload.
                if (request.isRedirect()) {
                    return false;
                }
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with the pre-KitKat branch in loadData that deferred image loading.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // 获取了title之后就可以更改展示出来了

                String title = view.getTitle();
                // A null title, or one starting with either of these error-page prefixes, shows
                // the empty state instead of content.
                if (title != null && (!title.startsWith("系统发生错误") && !title.startsWith("找不到网页"))) {
                    // An empty caller title means the page's own title is shown.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each pair of calls defines a function and then runs it. hideFooter hides the
                    // footer and notice_box elements when they exist, plus the first tzds_game
                    // element. hideFooter1 to hideFooter4 hide the first element of classes dgfff,
                    // xgwz, back-new and back-old.
                    view.loadUrl("javascript:function hideFooter()" +
                            "{var footer = document.getElementById('footer');if(footer){footer.style.display='none';}" +
                            "var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}" +

                            "var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';" +

                            "}");
                    view.loadUrl("javascript:hideFooter();");

                    view.loadUrl("javascript:function hideFooter1()" +
                            "{var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter2()" +
                            "{var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter3()" +
                            "{var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter3();");

                    view.loadUrl("javascript:function hideFooter4()" +
                            "{var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter4();");

                    // The hook runs after the scripts are queued and before content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document show the empty state; errors in images or
                // scripts are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        // The progress callback does nothing, so mPbLoading stays hidden as loadData left it.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Empty hook, called from onPageFinished after a successful page load; subclasses can override
     * it to act on the loaded WebView.
     */
    protected void loadFinish(WebView webView) {

    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to any app that can view the URL, and a toast is shown if none
            // can.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (Exception e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity rather than popping this fragment.
        getActivity().finish();
    }

    public static void launch(Activity from, String title, String url, int dimen) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, title);
        // dimen is a dimension resource id; loadData negates its value to get the WebView's top
        // margin.
        bundle.putInt(DIMEN_ID, dimen);
        FragmentContainerActivity.getInstance().launch(from, WebAy30Fragment.class, bundle);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, which leaves the
     * arguments to be restored from saved state.
     */
    public WebAy30Fragment() {
    }

    @SuppressLint("ValidFragment")
    public WebAy30Fragment(String url, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
        setArguments(bundle);
    }
}
