/*
 * Shows a single web page in a WebView and sends navigation out of it to other screens or apps.
 * The URL, a title and a dimension resource id travel in the fragment's arguments, set either by
 * the no-argument constructor or by launch. loadData reads them, configures the WebView, loads the
 * URL and then calls initListener to attach the clients. The WebViewClient moves the shared state
 * view between loading, empty and content; its page-finished handler injects scripts that hide
 * page elements and then sets isPageOk, which changes how later link taps are routed. Subclasses
 * can override loadFinish to act after each good page load.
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

@SuppressLint("ValidFragment")
public class ACTrendFragment extends BaseFragment {

    /**
     * Argument keys shared by the constructor, launch and loadData; DIMEN_ID holds a dimension
     * resource id whose size becomes a negative top margin on the WebView.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";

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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    /**
     * Title read from the arguments in loadData. When it is empty, the fragment's own title bar
     * shows the page title; otherwise the host's navigation bar shows this value.
     */
    private String webTitle;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    /**
     * Starting URL; shouldOverrideUrlLoading keeps it loading in place, and the reload view loads
     * it again.
     */
    private String mUrl;
    boolean isRedirect = false;
    /**
     * Stays false until a page finishes with a title that passes the error checks. From then on,
     * shouldOverrideUrlLoading routes new links out of this WebView.
     */
    boolean isPageOk = false;

    /**
     * Default arguments: the fixed start URL, a placeholder title that setNavBarTitle refuses to
     * show, and the y36 dimension.
     */
    public ACTrendFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.aicai.com/zst/index.do?vt=5");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y36);
        setArguments(bundle);
    }

    /**
     * An empty or null title picks the container variant without a title bar; a non-empty one uses
     * the default getInstance() variant, whose navigation bar setNavBarTitle later fills.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.aicai.com/zst/index.do?vt=5");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y36);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                    .launch(from, ACTrendFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, ACTrendFragment.class, bundle);
        }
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
        // An empty title leaves the fragment's own title bar in place, and onPageFinished fills it
        // from the page title. A non-empty title hides that bar and sends the title to the host
        // instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Moves the WebView up by the DIMEN_ID dimension using a negative top margin; a 36-pixel
        // dimension gives a margin of -36, so the page starts 36 pixels higher. If the id defaults
        // to 0, getDimension throws, the empty catch absorbs it, and the WebView keeps its
        // layout's own params.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0-getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This mode does not stay in force, because the later setCacheMode(LOAD_DEFAULT) call
        // replaces it.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);//允许使用localStorage

        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        //允许使用localStorage
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);

        //开启html5应用缓存
        //最大8M
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images are held back during the load and released by onProgressChanged once
        // progress reaches 100, so the page text renders first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Below API 19, automatic image loading starts off and onPageFinished turns it on after
        // the first page completes.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads are handed to other apps through MyWebViewDownLoadListener instead of being
        // fetched here.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // The reload view loads the starting URL again, not the page last shown.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });

    }

    /**
     * Passes the title to the host only when the host is a FragmentContainerActivity and the
     * stored webTitle is not the constructor's placeholder; the check reads the field, not the
     * parameter.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)
                && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    /**
     * Called by loadData after loadUrl. JavaScript is enabled here as well, because the
     * javascript: URLs injected in onPageFinished need it to run.
     */
    @Override
    public void initListener() {

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including redirects and in-place link loads, puts the state
                // view back into loading.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page has loaded (redirects included), and for the starting URL,
                // links load in place. Other http(s) links open ACDetailFragment, and any other
                // scheme goes to an external app.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    ACDetailFragment.launch(getActivity(), url);
                    return true;
                } else try {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    in.addCategory(Intent.CATEGORY_BROWSABLE);
                    in.setComponent(null);
                    in.setSelector(null);
                    startActivity(in);
                    return true;
                } catch (Exception e) {
                    // A URL that no installed app can open, or that fails to parse, is dropped
                    // silently; returning true still stops the WebView from loading it itself.
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading on after the first finish on devices where loadData left it
                // off; on later pages the check finds it already on.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, or a title starting with one of these error-page texts, counts as
                // a failed load: the empty state shows and isPageOk is left unchanged.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {

                    // 加载失败，显示错误状态视图
                    mStateView.showEmpty();
                } else {
                    // Cuts the title at the first '带连线', so 'X走势图带连线' becomes 'X走势图'. The contains
                    // check on the longer text ensures indexOf finds the marker, so substring
                    // never receives -1.
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no title from the arguments, the page's own title fills the fragment's
                    // title bar, which is made visible. Otherwise the argument title goes to both
                    // the text view and the host.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each pair defines a function and then calls it in a second load. A later
                    // definition with the same name replaces the earlier one, so each call runs
                    // the definition just above it. A missing element (other than footer and
                    // notice_box, which are checked) makes that function throw at that statement,
                    // skipping its remaining hides, while the other loads still run.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");

                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter2(){var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));}");
                    view.loadUrl("javascript:hideFooter2();");

                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");

                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    view.loadUrl("javascript:function hideFooter5(){document.getElementsByClassName('h_popup_mask')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter5(){document.getElementsByClassName('periods')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    view.loadUrl("javascript:function hideFooter6(){document.getElementsByClassName('periods')[7].style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    view.loadUrl("javascript:function hideFooter6(){document.getElementsByClassName('periods')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    // Set before loadFinish, so an override already sees the page as loaded. It is
                    // set only here, so it never returns to false after a page has succeeded.
                    isPageOk = true;
                    loadFinish(view);//如果详情页有特殊化需求，重写这个方法
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only invoked on API 23 and above; the empty state is shown only when the main
                // frame fails, not for subresource errors.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the image block set in loadData is lifted, and the WebView then
                // fetches the images it held back.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    /**
     * Empty by default; it is called once per successful page finish, after the scripts are queued
     * and before the content is shown.
     */
    protected void loadFinish(WebView webView) {
    }

    /**
     * Finishes the whole host activity rather than stepping back within the WebView's history.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {

        getActivity().finish();
    }

    /**
     * Hands each download URL to any app that handles a browsable ACTION_VIEW for it; clearing the
     * component and selector leaves the choice of app to the system, and a missing handler is
     * ignored.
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
            }
        }
    }
}
