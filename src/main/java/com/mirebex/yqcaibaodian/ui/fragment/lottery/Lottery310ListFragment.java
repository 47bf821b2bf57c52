/*
 * Hosts a full-screen WebView that loads a page address passed in fragment arguments, inside a
 * container activity with or without its own title bar. The static launch methods or the
 * two-argument constructor pack the address, an optional title and a dimension resource id into
 * the arguments. loadData reads them, sizes and configures the WebView, loads the page and
 * installs the WebView callbacks through initListener. Those callbacks switch the state view
 * between loading, empty and content, set the title, and hide page parts with injected scripts.
 * After the first good page, they send further links to a new web screen or to the system.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewMyFragment;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class Lottery310ListFragment extends BaseFragment {

    /**
     * Keys of the argument bundle written by launch and the constructor and read back in loadData.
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
     * Launches with no title and dimension id 0; with id 0 the negative top margin in loadData
     * cannot be resolved and is skipped.
     */
    public static void launch(Activity from, String url) {
        launch(from, url, 0);
    }

    public static void launch(Activity from, String url, int dimenId) {
        launch(from, url, null, dimenId);
    }

    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        // A null or empty title picks the container type without a title bar; any other title uses
        // the default container, whose bar setNavBarTitle later fills.
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, Lottery310ListFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance()
                    .launch(from, Lottery310ListFragment.class, bundle);
        }
    }

    private String mUrl;
    private String webTitle;
    /**
     * Stays false until a page finishes with a usable title; while false, shouldOverrideUrlLoading
     * lets every navigation load in place.
     */
    boolean isPageOk = false;

    public Lottery310ListFragment() {
    }

    /**
     * Builds arguments directly for embedding in another screen; the fixed title string is a
     * marker that setNavBarTitle checks so the host activity's title is left alone.
     */
    @SuppressLint("ValidFragment")
    public Lottery310ListFragment(String url, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, dimenId);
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

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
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

        // The web content is lifted by the given dimension through a negative top margin: a
        // dimension resolving to 40 px gives a margin of -40. An id of 0 or any other lookup
        // failure is swallowed, leaving the layout's own parameters.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");  //设置默认的字符编码集
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);//不显示webview 缩放工具
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，我设的是8M
        // The cache path needs a context, so with no attached activity the path is not set.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);//设置缓冲的路径
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE set earlier on the same settings object, so pages load
        // under the default cache rules, using the app cache sized above (1024*1024*8 = 8,388,608
        // bytes).
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//防止出现https访问不到http的
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();//获取焦点
        // Below API 19 images start off and are only switched on in onPageFinished, so the page
        // text shows before images load.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The address is kept in mUrl because the reload button reuses it and
        // shouldOverrideUrlLoading compares against it.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }


    /**
     * Skips the marker title used by the two-argument constructor, and skips any host that is not
     * a FragmentContainerActivity.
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
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                boolean flag = false;
                // Returning false lets the WebView load the address itself: this happens before
                // the first good page and for the starting address, so redirects on the first load
                // stay in place.
                if (!isPageOk || url.equals(mUrl)) {
                    flag = false;
                } else {
                    // After the first good page, web links open in a new CPWebViewMyFragment
                    // screen unless the current page title contains either of the two title words
                    // checked. Either way true is returned, so this WebView does not follow the
                    // link.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (!view.getTitle().contains("竞彩") && !view.getTitle().contains("北京单场")) {
                            CPWebViewMyFragment.launch(getActivity(), url, R.dimen.y33);
                        }
                    } else {
                        // Other schemes go to whatever app handles them, as a browsable view
                        // intent; any failure to start one shows a toast instead of crashing.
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
                    flag = true;
                }
                return flag;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A missing title, one of the known error-page title prefixes, an SSL handshake
                // failure or a title that is part of the URL counts as a failed load and shows the
                // empty state. isPageOk stays unchanged in that case.
                if (null == title || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || url.contains(title)
                        || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // The title's first two characters are dropped when it starts with that
                    // two-character prefix.
                    if (title.startsWith("竞彩")) {
                        title = title.substring(2);
                    }

                    // With no title argument the title bar is shown with the page's own title;
                    // otherwise the argument title is used instead of the page's.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // 隐藏底部信息
                    view.loadUrl("javascript:function hideFooter(){"
                            + "var footer = document.getElementById('footer');if(footer){footer.style.display='none';}"
                            + "var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}"
                            + "var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';"
                            + "}");
                    // Each script runs as its own javascript: load, so an exception in one, such
                    // as a class name with no match, does not stop the ones after it.
                    view.loadUrl("javascript:hideFooter();");

                    view.loadUrl("javascript:function hideFooter1(){"
                            + "var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';"
                            + "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter2(){"
                            + "var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';"
                            + "}");
                    view.loadUrl("javascript:hideFooter2();");

                    // This defines a function under a name already used above; since each
                    // definition is followed at once by its call, the call runs the newest body.
                    view.loadUrl("javascript:function hideFooter2(){"
                            + "var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));"
                            + "}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter3(){"
                            + "var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';"
                            + "}");
                    view.loadUrl("javascript:hideFooter3();");

                    view.loadUrl("javascript:function hideFooter4(){"
                            + "var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';"
                            + "}");
                    view.loadUrl("javascript:hideFooter4();");

                    view.loadUrl("javascript:function hideFooter5(){"
                            + "var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';"
                            + "}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter6(){"
                            + "var xgwz = document.getElementById('wraps');xgwz.style.display='none';"
                            + "}");
                    view.loadUrl("javascript:hideFooter6();");

                    // Same reuse of a name as above: the call right after runs this body.
                    view.loadUrl("javascript:function hideFooter6(){"
                            + "var xgwz = document.getElementById('m_fuzhi');xgwz.style.display='none';"
                            + "}");
                    view.loadUrl("javascript:hideFooter6();");
                    // Set only after the cleanup scripts are queued, so link interception starts
                    // from the first good page onward.
                    isPageOk = true;
                    // Subclasses get the finished view here before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself shows the empty state; failures of images,
                // scripts and other sub-resources are ignored.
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
     * Empty hook for subclasses, called once per successfully finished page in onPageFinished.
     */
    protected void loadFinish(WebView mWebView) {
    }

    /**
     * Files the WebView offers as downloads are not saved here; their address is handed to the
     * system as a browsable view intent, and a missing handler shows a toast.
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

    /**
     * Closes the whole host activity, not just this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }
}
