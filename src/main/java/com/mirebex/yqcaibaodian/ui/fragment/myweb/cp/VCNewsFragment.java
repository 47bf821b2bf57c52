/*
 * Shows one fixed article page in a WebView inside a fragment, with a back button, a title, a
 * loading state and a reload button. The arguments carry the URL, a title and a dimension id.
 * loadData reads them, shifts the WebView up by that dimension, configures the WebView settings
 * and starts the load, then initListener installs the page and chrome clients. Once a page
 * finishes with a usable title, isPageOk flips and later links leave this WebView: web links open
 * VCNewsDetailFragment and other schemes go to an external intent. A repeating timer created for
 * each finished page injects script into the page and is cancelled in onDestroy.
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
import android.os.CountDownTimer;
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

@SuppressLint("ValidFragment")
public class VCNewsFragment extends BaseFragment {
    /**
     * Argument keys read in loadData; both the no-argument constructor and launch fill all three.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    boolean isRedirect = false;
    /**
     * Set true only after a page finishes with an acceptable title; until then
     * shouldOverrideUrlLoading lets every navigation load in place.
     */
    boolean isPageOk = false;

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
    private String webTitle;
    private String mUrl;
    /**
     * Timer that repeatedly injects the close-button script; held so a later page finish or
     * onDestroy can cancel it.
     */
    private CountDownTimer mCloseButtonTimer;

    /**
     * Fills default arguments so the fragment works when created without launch: the fixed article
     * URL, a placeholder title that setNavBarTitle recognises and skips, and the y1 dimension as
     * the WebView's upward shift.
     */
    public VCNewsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://vipc.cn/articles/56e65e2d9b6cb3941f5e6325");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y1);
        setArguments(bundle);
    }

    /**
     * Builds the same arguments with the caller's title and the y46 shift and opens the fragment
     * in FragmentContainerActivity; a null or empty title picks the container type with no title
     * bar, and any other title picks the default one.
     */
    public static void launch(Activity from, String webTitle
    ) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://vipc.cn/articles/56e65e2d9b6cb3941f5e6325");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, VCNewsFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, VCNewsFragment.class, bundle);
        }
    }

    /**
     * No presenter; the fragment drives the WebView itself.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * Hides the avatar, detail icon and progress bar, applies the title, offsets and configures
     * the WebView, starts the load, then attaches the clients and the reload handler.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(WEB_TITLE);
        // When the title is empty the in-page title view gets that empty text and the title bar
        // stays; otherwise the in-page bar is hidden and the host's nav bar shows the title
        // instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // Shift the WebView up by the dimension passed in the arguments
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the negative pixel size of the dimension, which pulls the
            // WebView's top edge up over the area above it; if the id cannot be resolved, the
            // exception is swallowed and the WebView keeps the layout params from its layout.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // LOAD_DEFAULT is set further down, and that later mode is the one in effect when the page
        // loads.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);

        mWvContent.getSettings().setUseWideViewPort(true);//设置webview推荐使用的窗口。使用html的viewport标签或者使用wideviewport;
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);         //设置缓冲大小，我设的是8M
        // The app cache path needs a context, so it is set only while the fragment is attached to
        // an activity.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true); // 开启 Application Caches 功能
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Lets an https page load http subresources.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images are blocked during the load and unblocked in onProgressChanged at 100
        // percent, so text renders before images are fetched.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below API 19 automatic image loading starts off and onPageFinished switches it on; from
        // API 19 it is on from the start.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // Downloads that the page starts are handed to an external app through the listener below.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always loads the stored starting URL, not the page currently shown.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * Pushes the title to the host's nav bar only when the host is a FragmentContainerActivity and
     * the webTitle field is not the placeholder set by the no-argument constructor.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    /**
     * Installs the WebViewClient that handles navigation and page finish, and a WebChromeClient
     * that handles progress; loadData calls it after the settings are applied.
     */
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Shows the loading state on every page start, redirects included; onPageFinished
                // later replaces it with either content or the empty state.
                mStateView.showLoading();
                new CountDownTimer(30000,500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // Until the first page has loaded (redirects included), and for the starting URL,
                // pages load inside this WebView. Other http(s) links open a
                // VCNewsDetailFragment. Any other scheme goes to an ACTION_VIEW intent; if no app
                // takes it, the exception is dropped and the load is still consumed.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        VCNewsDetailFragment.launch(getActivity(),url);
                        handled = true;
                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);

                        } catch (Exception e) {
                        }
                        handled = true;
                    }
                }
                // Returning false lets the WebView load the URL itself; true means the URL was
                // dealt with outside it.
                return handled;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Turns on the automatic image loading that loadData left off below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A page with a missing title, a title starting with one of the listed error-page
                // titles, or a title containing the SSL handshake failure text counts as failed
                // and shows the empty state.
                if (title != null
                        && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页")
                        && !title.startsWith("网页无法打开")
                        && !title.contains("525: SSL handshake failed")) {
                    // Cuts the title just before "带连线", so a title "X走势图带连线" is shown as "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // With no argument title, the page's own title is shown in the fragment's bar;
                    // otherwise the argument title goes to both the in-page view and the host's
                    // nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Cancels the timer from an earlier finished page, so only one injection timer
                    // runs at a time.
                    if (mCloseButtonTimer != null) {
                        mCloseButtonTimer.cancel();
                    }
                    // Every 500 ms for 30 s, which is about 60 ticks, it defines and then calls a
                    // script that clicks the first element with class closeButton.
                    mCloseButtonTimer = new CountDownTimer(30000,500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('closeButton')[0].click();}");
                            view.loadUrl("javascript:hideFooter1();");
                        }
                        @Override
                        public void onFinish() {
                        }
                    }.start();
                    // Each javascript: load redefines hideFooter1 and the next load calls it, so
                    // every call runs the definition just before it; these two pairs hide the
                    // first vMod_topBar element and the first footer element.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('vMod_topBar')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){" +
                            "6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Marks the first good page load; from now on shouldOverrideUrlLoading sends
                    // other links out of this WebView.
                    isPageOk = true;
                    // Called with the finished WebView before the content state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the network image block set in loadData is lifted so that images
                // are fetched.
                if (newProgress == 100) {
                    //网页加载完成
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty here; subclasses can override it to act once a page has loaded with an acceptable
     * title.
     */
    protected void loadFinish(WebView webView) {
    }

    /**
     * Stops the injection timer so it stops calling into the WebView once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (mCloseButtonTimer != null) {
            mCloseButtonTimer.cancel();
            mCloseButtonTimer = null;
        }
        super.onDestroy();
    }


    /**
     * Wired to the back button by the view binder; it finishes the whole host activity rather than
     * popping only this fragment.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    /**
     * Sends each download the page starts to whichever app handles its URL through an ACTION_VIEW
     * intent.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only the URL is forwarded; the mime type and length are ignored. If no app handles
            // the URL, the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
