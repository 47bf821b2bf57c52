/*
 * Shows one mobile news page in a WebView inside a fragment. It hides parts of that page with
 * injected JavaScript and sends any later link out to another screen or app. launch, or the no-arg
 * constructor, supplies the start URL, an optional title and a dimension id in the arguments.
 * loadData reads them, configures the WebView, installs the clients through initListener and loads
 * the URL. The WebViewClient drives the shared state view: loading on start, empty on errors or
 * error-page titles, content after the scripts run. The isPageOk flag, set only by a successful
 * onPageFinished, switches shouldOverrideUrlLoading from loading links in place to sending them
 * elsewhere.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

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
public class ACNewsFragment extends BaseFragment {

    /**
     * Argument keys shared by launch, the constructor and loadData.
     */
    public static final String URL = "url";

    public static final String WEB_TITLE = "webTitle";

    /**
     * DIMEN_ID holds a dimension resource id, not a pixel value. loadData turns it into a negative
     * top margin for the WebView.
     */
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

    private String mUrl, webTitle;
    /**
     * False until the first page finishes with a usable title. After that,
     * shouldOverrideUrlLoading stops the WebView from navigating anywhere except back to mUrl.
     */
    boolean isPageOk = false;

    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.aicai.com/newInfo/index.do?agentId=1&vt=5");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        // The title decides the container. An empty title uses the container variant with no title
        // bar, and the fragment then shows the page's own title in its bar. A non-empty title uses
        // the default container, whose nav bar receives it through setNavBarTitle.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ACNewsFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ACNewsFragment.class, bundle);
        }
    }


    /**
     * The default title here is non-empty, so loadData hides the fragment's own title bar.
     * setNavBarTitle then returns early on this exact string, so neither bar shows a title until
     * onPageFinished.
     */
    public ACNewsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.aicai.com/newInfo/index.do?agentId=1&vt=5");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y27);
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The margin is the resource's size negated. If y27 resolves to 27 px, the top margin
            // is -27 and the page's top 27 px sit above the view's edge. A missing DIMEN_ID reads
            // as 0, and getDimension(0) throws. The catch then leaves the layout params unchanged.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The later setCacheMode(LOAD_DEFAULT) call replaces this value. Only the last call
        // counts.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);//禁用缩放控件
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes. The cache path is only set when the fragment is
        // attached to an activity.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();// 获取web缓存保存路径
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据。
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //阻塞网络图片加载，页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();
        // On API 19 and up, images load automatically but stay blocked from the network until
        // progress reaches 100. Below 19, automatic loading starts off and onPageFinished turns it
        // on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }



        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // Once this page has loaded, every other URL is sent out of this WebView by
        // shouldOverrideUrlLoading. The reload button loads it again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reloads the same start URL. Because that URL equals mUrl, shouldOverrideUrlLoading lets
        // it load in this WebView even after isPageOk is true.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Only writes the title when the host is a FragmentContainerActivity. The constructor's
     * default title is skipped so the placeholder string never shows.
     */
    private void setNavBarTitle(String title) {
        if ("NewCPWebViewMyFragment".equals(webTitle))
            return;
        if (getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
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
                // The return value tells the WebView whether this code handled the URL. True means
                // the WebView will not load it itself.
                boolean isShare = false;
                // Until the first page has loaded, every URL loads here, so a redirect of the start
                // page stays in this WebView. After that any URL other than the start page returns
                // true, so the WebView does not navigate to it.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // Web links open in CPWebViewActivity with their own dimension id. Any
                        // other scheme is handed to an app through ACTION_VIEW with the browsable
                        // category. If no app can take it, a toast says the jump failed.
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y32);
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    isShare = true;
                }
                return isShare;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Treats a missing title, a known error-page title, a TLS handshake failure title,
                // or a title that is part of the URL as a failed load. That last case covers the
                // WebView using the address as the title.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || url.contains(title)
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // Trims the page title for display. For example, "足球走势图带连线" becomes "足球走势图",
                    // and "开奖公告-彩票网" becomes "开奖公告".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    } else if (title.contains("-彩票")) {
                        title = title.substring(0, title.indexOf("-彩票"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each script first defines a global function in the page and the next loadUrl
                    // calls it. Every one runs as a separate javascript: load, so an element
                    // missing from the page ends only that one script. A function name that is
                    // defined again replaces the earlier definition before its next call.
                    view.loadUrl("javascript:function hideFootera(){" +
                            "document.getElementById('nav-li_competitive_zuqiu').style.display='none';" +
                            "" + "}");
                    view.loadUrl("javascript:hideFootera();");
                    view.loadUrl("javascript:function hideFooter(){" +
                            "var footer = document.getElementById('footer');" +
                            "if(footer){footer.style.display='none';}" +
                            "var notice = document.getElementById('notice_box');" +
                            "if(notice){notice.style.display='none';}" +
                            "var kj = document.getElementsByClassName('tzds_game')[0];" +
                            "kj.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "var dgfff = document.getElementsByClassName('dgfff')[0];" +
                            "dgfff.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){" +
                            "var xgwz = document.getElementsByClassName('xgwz')[0];" +
                            "xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter2(){" +
                            "var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];" +
                            "v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));" +
                            "}");
                    view.loadUrl("javascript:hideFooter2();");
                    view.loadUrl("javascript:function hideFooter3(){" +
                            "var xgwz = document.getElementsByClassName('back-new')[0];" +
                            "xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){" +
                            "var xgwz = document.getElementsByClassName('back-old')[0];" +
                            "xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter5(){" +
                            "var vvv = document.getElementsByClassName('footer')[0]; " +
                            "vvv.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter5();");
                    view.loadUrl("javascript:function hideFooter6(){" +
                            "var xgwz = document.getElementById('wraps');" +
                            "xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter6();");
                    view.loadUrl("javascript:function hideFooter6(){" +
                            "var xgwz = document.getElementById('m_fuzhi');" +
                            "xgwz.style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFooter6();");
                    // isPageOk is set and loadFinish is called only on this success path. A page
                    // that lands on an error title leaves later links loading in place.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only errors on the main document show the empty state. Failed images, scripts or
                // frames leave the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        final WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Pairs with setBlockNetworkImage(true) in loadData. Network images are held back
                // until progress reports 100 and then released.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        };
        mWvContent.setWebChromeClient(webChromeClient);
    }

    /**
     * Empty hook for subclasses. It runs after the hiding scripts are queued and before the
     * content view is shown.
     */
    protected void loadFinish(WebView webView) {
    }

    /**
     * Hands a download to another app as a browsable ACTION_VIEW of its URL instead of downloading
     * in this WebView. A failure shows the same toast as failed link jumps.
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
            } catch (Exception e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
