/*
 * Shows a web page in a WebView and keeps the title and a loading, content or empty state in step
 * with it. loadData reads url, title and dimension id from the arguments, configures the WebView,
 * loads the url and calls initListener to attach the page and progress callbacks. The first page
 * whose title passes the checks in onPageFinished sets isPageOk; from then on, links to other urls
 * leave this WebView. launch and the no-argument constructor fill the same three argument keys,
 * and subclasses hear of finished pages through loadFinish.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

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
 * @Description web webview
 */

@SuppressLint("ValidFragment")
public class XLNewsFragment extends BaseFragment {
    /**
     * Argument keys: the start url, an optional title, and a dimension resource whose size becomes
     * the WebView's negative top margin.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;                      //标题视图

    private String mUrl;
    private String webTitle;
    /**
     * False until a page finishes with an accepted title; while false, every link loads inside
     * this WebView.
     */
    boolean isPageOk = false;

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

        // An empty title keeps the in-page bar and fills it later from the page title in
        // onPageFinished; a given title hides that bar and goes to the host's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The margin is the negated pixel size of the DIMEN_ID resource, e.g. 30px gives -30,
            // pulling the WebView up. A missing id reads as 0, getDimension throws, and the empty
            // catch leaves the layout params as they were.
            layoutParam.setMargins(0, (int) (0 - this.getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不支持缓存
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);  //不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); //隐藏原生的缩放控件
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小

        // These calls run after those above, so the final cache mode is LOAD_DEFAULT, with an app
        // cache of 1024 * 1024 * 8 = 8388608 bytes.
        WebSettings webseting = mWvContent.getSettings();
        // 开启本地DOM存储
        webseting.setDomStorageEnabled(true);
        // APP缓存上限8MB
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            // 设置APP缓存路径
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        // 设置可以访问文件
        webseting.setAppCacheEnabled(true);
        // 开启HTML5 APP缓存功能
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked during loading; the WebChromeClient lifts the block at
        // progress 100, so text shows before pictures.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch(); //得到焦点
        // Below API 19 images start off, and onPageFinished turns them on once the first page
        // finishes.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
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

    //对标题进行初始化
    private void setNavBarTitle(String title) {
        // Does nothing when webTitle is the marker the no-argument constructor stores, or when the
        // host is not a FragmentContainerActivity; it tests webTitle, not the title passed in.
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Returning true keeps the url out of this WebView. Before isPageOk, or for the
                // start url itself, the WebView loads the link in place; afterwards any other url
                // is sent elsewhere.
                if (isPageOk && !url.equals(mUrl)) {
                    result = true;
                    // Web urls open in CPWebViewActivity with R.dimen.y30; other schemes go to an
                    // implicit VIEW intent.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
                    } else {
                        // 非http链接通过隐式意图交给系统处理
                        try{
                            // Clearing component and selector keeps the intent implicit, and
                            // BROWSABLE limits it to browsable handlers; no handler or a bad uri
                            // ends in the failure toast.
                            Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        }catch(Exception e){
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A page counts as loaded only with a non-null title that is not a listed
                // error-page or SSL-failure title and is not contained in the url; an empty title
                // is in every url, so it too shows the empty state and leaves isPageOk as it was.
                if (title != null && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开") && !url.contains(title) && !title.contains("525: SSL handshake failed")) {
                    // Trims titles for display: "X走势图带连线Y" becomes "X走势图", and "X-彩票Y" becomes
                    // "X".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    } else if (title.contains("-彩票")) {
                        title = title.substring(0, title.indexOf("-彩票"));
                    }
                    // Without a title argument the bar is made visible with the page title;
                    // otherwise the argument title is shown instead.
                    if(TextUtils.isEmpty(webTitle)){
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }else{
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Hides the element with id ct0_download_box; on a page without it,
                    // getElementById returns null and the script throws inside the page.
                    view.loadUrl("javascript:function hideFootera(){document.getElementById('ct0_download_box').style.display='none';}");
                    view.loadUrl("javascript:hideFootera();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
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
                // Only main-frame failures show the empty state; failed images or scripts leave
                // the page up.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * 页面加载完成后的回调，交给子类自行处理
     *
     * @param webView
     */
    protected void loadFinish(WebView webView) {

    }


    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Packs the fixed start url, the title and R.dimen.y30 into arguments; an empty or null title
     * opens the NoTitleBar container, and any other title opens the default one.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://caitong.sina.cn/");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, XLNewsFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, XLNewsFragment.class, bundle);
        }
    }


    /**
     * Sets default arguments at construction; the marker title makes loadData hide the in-page bar
     * while setNavBarTitle leaves the host's title alone.
     */
    public XLNewsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "http://caitong.sina.cn/");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y30);
        setArguments(bundle);
    }


    /**
     * Hands any download the page starts to an implicit VIEW intent on its url, ignoring the other
     * download details; with no matching activity a failure toast is shown.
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


}
