/*
 * Shows a hot-news web page in a WebView that is hosted through FragmentContainerActivity. The
 * arguments carry the URL, an optional title and a dimension resource. The instance initializer
 * supplies defaults, and launch builds its own bundle for the container. loadData needs the views
 * bound first; it configures the WebView, loads the URL and calls initListener. That installs a
 * client which switches mStateView between loading, empty and content, hides parts of the page
 * through injected JavaScript, and routes links. isPageOk is set only after a good page finish,
 * and it decides whether a link stays in this WebView or leaves it.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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

/**
 * The no-argument constructor together with the arguments bundle is the only way configuration
 * reaches this fragment.
 */
@SuppressLint("ValidFragment")
public class CaibbHotNewsFragment extends BaseFragment {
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
    boolean isRedirect = false;
    /**
     * This turns true after the first page finishes with a usable title. Until then
     * shouldOverrideUrlLoading keeps every link, redirects included, in this WebView.
     */
    boolean isPageOk = false;
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    /**
     * The URL is read from the arguments in loadData. The reload button and the link check in
     * shouldOverrideUrlLoading both reuse it.
     */
    private String mUrl;
    /**
     * The default value "NewCPWebViewMyFragment" marks the case in which setNavBarTitle leaves the
     * host's navigation bar untouched.
     */
    private String webTitle;

    {
        //默认参数：热点列表页
        Bundle bundle = new Bundle();
        // These defaults apply to every instance. A later setArguments call replaces this bundle
        // whole, so any key missing from the new bundle falls back to the getArguments default
        // values, not to these.
        bundle.putString(URL, "https://m.news-portal.example/StaticHtml/HuoDong/consultingonwebsite/rdcx/alllist.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        // The dimension stored here sets how far loadData pulls the WebView up: y50 by default,
        // and y60 when the fragment is opened through launch.
        bundle.putInt(DIMEN_ID, R.dimen.y50);
        setArguments(bundle);
    }

    public CaibbHotNewsFragment() {
    }

    /**
     * The title "热点彩讯" is not empty and not the default marker, so loadData hides the fragment's
     * own title bar and sends this title to the container's navigation bar.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.news-portal.example/StaticHtml/HuoDong/consultingonwebsite/rdcx/alllist.html");
        bundle.putString(CaibbHotNewsFragment.WEB_TITLE, "热点彩讯");
        bundle.putInt(DIMEN_ID, R.dimen.y60);
        FragmentContainerActivity.getInstance().launch(from, CaibbHotNewsFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the page is driven only by the WebView and its callbacks.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        // The avatar, the detail icon and the progress bar are hidden because loading feedback
        // goes through mStateView instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title, the fragment's own bar stays visible and its text is filled in
        // later from the page title in onPageFinished. Any other title hides that bar and goes to
        // the host's navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            //设置标题
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the DIMEN_ID dimension, so R.dimen.y60 shifts the
            // WebView up by that many pixels. If the key is missing, getInt returns 0,
            // getDimension(0) throws, and the empty catch keeps the layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT, set further down, overwrites this mode, so LOAD_DEFAULT is the mode in
        // effect when the page loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 bytes gives an 8 MiB application cache. Its path is set only when an
        // activity is attached, in the app-private "cache" directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", getActivity().MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCachePath);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        // SDK above KITKAT means API 21 or later, where setMixedContentMode exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //有些网站，想HTTPS和HTTP同时加载，
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            //MIXED_CONTENT_ALWAYS_ALLOW 是指HTTPS和HTTP都可以联合加载;
            //MIXED_CONTENT_NEVER_ALLOW 是指HTTPS中只能加载https,http也只能加载http;
            //MIXED_CONTENT_COMPATIBILITY_MODE 是指HTTPS加载https,http,但是会根据兼容模式进行加载
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19 images start switched off, and onPageFinished turns them on once the page
        // has loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//判断当前系统不低于19时,加载图片就显示
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);//否则不显示
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());//监听下载
        mUrl = getArguments().getString(URL);

        // initListener runs right after this call, so the client is in place before any page
        // callback for this load is delivered on the main thread.
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always requests the original argument URL, not whatever page the WebView has
        // reached.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * The check uses the field webTitle, not the parameter. The call does nothing when webTitle
     * equals the default marker or when the host is some other activity.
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
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including redirects and reloads, shows the loading state until
                // onPageFinished or a main-frame error replaces it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page has loaded (redirects included), and for the exact start
                // URL, the page stays in this WebView. Any other http or https link opens a new
                // CPWebViewActivity. The "https" test is already covered by "http".
                if (!isPageOk || url.equals(mUrl)) {
                    //用webview载入自己的页面
                    return false;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // The link opens in a new activity with a fixed title and the y65 offset,
                    // while this WebView stays on its current page.
                    CPWebViewActivity.launch(getActivity(), url, "资讯详情", R.dimen.y65);
                } else {
                    try {
                        //交给系统处理非http链接
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With the component and the selector cleared, only the action, the data
                        // and the BROWSABLE category decide which handler opens the link.
                        in.setComponent(null);
                        in.setSelector(null);
                        startActivity(in);
                    } catch (Exception e) {
                        UIUtils.showToast("跳转失败！");
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This is where pages on systems below API 19 get their images turned on.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a title starting with one of the error-page prefixes, or the SSL
                // 525 text counts as a failed load. In that case isPageOk is not set, so later
                // links keep loading in place.
                if (title == null ||
                        title.startsWith("系统发生错误") ||
                        title.startsWith("找不到网页") ||
                        title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (title.contains("走势图带连线")) {
                        // The title is cut before "带连线", so "X走势图带连线" becomes "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // The rule matches loadData: with no argument title, the page's own title goes
                    // into the fragment's visible title bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Apart from the checked footer and notice_box, each injected function stops at
                    // the first element it cannot find. Later hides inside that same function are
                    // then skipped, but the separate functions below still run.
                    String javaScript = "javascript:function hideFooter(){" +
                            "var footer = document.getElementById('footer');" +
                            "if(footer){footer.style.display='none';}" +
                            "var notice = document.getElementById('notice_box');" +
                            "if(notice){notice.style.display='none';}" +
                          "var kj = document.getElementsByClassName('tzds_game')[0];" +
                          "kj.style.display='none';"+
                            "}";
                    // Each script is loaded twice: the first loadUrl defines the function and the
                    // second one calls it.
                    view.loadUrl(javaScript);
                    view.loadUrl("javascript:hideFooter();");//执行隐藏


                    String javaScript1 = "javascript:function hideFooter1(){" +
                            "var dgfff = document.getElementsByClassName('dgfff')[0];" +
                            "dgfff.style.display='none';" +
                            "}";
                    view.loadUrl(javaScript1);
                    view.loadUrl("javascript:hideFooter1();");//执行隐藏

                    String javaScript2 = "javascript:function hideFooter2(){" +
                            "var xgwz = document.getElementsByClassName('xgwz')[0];" +
                            "xgwz.style.display='none';" +
                            "}";
                    view.loadUrl(javaScript2);
                    view.loadUrl("javascript:hideFooter2();");//执行隐藏

                    // This script reuses the name hideFooter2 and replaces the earlier definition,
                    // so the call right after it runs this version. It keeps the first paragraph's
                    // text from the first "201" onward. If "201" is absent, indexOf gives -1,
                    // which substring treats as 0, so the whole text stays.
                    String javaScript22 = "javascript:function hideFooter2(){" +
                            "var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];" +
                            "v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));" +
                            "}";
                    view.loadUrl(javaScript22);
                    view.loadUrl("javascript:hideFooter2();");//执行隐藏

                    String javaScript3 = "javascript:function hideFooter3(){" +
                            "var xgwz = document.getElementsByClassName('back-new')[0];" +
                            "xgwz.style.display='none';" +
                            "}";
                    view.loadUrl(javaScript3);
                    view.loadUrl("javascript:hideFooter3();");//执行隐藏

                    String javaScript4 = "javascript:function hideFooter4(){" +
                            "var xgwz = document.getElementsByClassName('back-old')[0];" +
                            "xgwz.style.display='none';" +
                            "}";
                    view.loadUrl(javaScript4);
                    view.loadUrl("javascript:hideFooter4();");//执行隐藏

                    String javaScript5 = "javascript:function hideFooter5(){" +
                            "var vvv = document.getElementsByClassName('footer')[0]; " +
                            "vvv.style.display='none';" +
                            "}";
                    view.loadUrl(javaScript5);
                    view.loadUrl("javascript:hideFooter5();");//执行隐藏

                    String javaScript6 = "javascript:function hideFooter6(){" +
                            "var xgwz = document.getElementById('wraps');" +
                            "xgwz.style.display='none';" +
                            "}";
                    view.loadUrl(javaScript6);
                    view.loadUrl("javascript:hideFooter6();");//执行隐藏

                    // The name hideFooter6 is reused here as well, so the call below hides
                    // m_fuzhi, and the earlier call has already acted on wraps.
                    String javaScript7 = "javascript:function hideFooter6(){" +
                            "var xgwz = document.getElementById('m_fuzhi');" +
                            "xgwz.style.display='none';" +
                            "}";
                    view.loadUrl(javaScript7);
                    view.loadUrl("javascript:hideFooter6();");//执行隐藏
                    // This flag is set only on this success path. From now on
                    // shouldOverrideUrlLoading sends every link other than mUrl out of this
                    // WebView.
                    isPageOk = true;
                    // loadFinish runs after the scripts are queued and before the content state is
                    // shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame error switches to the empty state.
                super.onReceivedError(view, request, error);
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
     * This is an empty hook that runs after a successful page finish; subclasses can override it
     * to act on the loaded WebView.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // This closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Every download the page starts is handed to the system as a VIEW intent on its URL. The user
     * agent, disposition, MIME type and length are not used.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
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
