/*
 * Shows a fixed mobile web page in a WebView inside a fragment and keeps chosen page elements
 * hidden. launch or the no-argument constructor supply the arguments: start URL, an optional title
 * and a dimension resource. loadData reads those arguments, sizes and configures the WebView,
 * loads the URL and then calls initListener to attach the clients. The WebViewClient hides
 * elements by injected scripts on a repeating timer and again when the page finishes, and it sends
 * later link clicks to other screens. isPageOk, mHideTimer and webTitle are shared between these
 * callbacks, and onDestroy stops the timer.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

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
public class ShengRiFragment extends BaseFragment {


    /**
     * Argument keys; the constructor and launch write the same strings as literals, so renaming a
     * constant means changing those literals too.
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
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.layoutReload)
    TextView mTvReload;

    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    /**
     * isPageOk becomes true only after a page finishes with a usable title; until then
     * shouldOverrideUrlLoading lets every navigation load in place.
     */
    boolean isRedirect=false;
    boolean isPageOk=false;
    private String mUrl;
    /**
     * The one running hide-script timer, replaced on each page start and cancelled in onDestroy.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments for a fragment created without launch; this title value is the one
     * setNavBarTitle ignores.
     */
    public ShengRiFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.meiguoshenpo.com/shengri/");
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        bundle.putInt("dimenId", R.dimen.y30);
        setArguments(bundle);
    }

    /**
     * An empty or null title opens the fragment in a container without a title bar, and any other
     * title uses the default container; both pass the y46 dimension as the upward offset.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.meiguoshenpo.com/shengri/");
        bundle.putString("webTitle", webTitle);
        bundle.putInt("dimenId", R.dimen.y46);
        if (TextUtils.isEmpty(webTitle)){
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(
                    from,ShengRiFragment.class, bundle);

        }else {
            FragmentContainerActivity.getInstance().launch(
                    from,ShengRiFragment.class, bundle);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the fragment drives the WebView directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // The avatar, detail icon and progress bar are not used on this screen, so they are hidden
        // before loading.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle=getArguments().getString(WEB_TITLE);
        // With no title the fragment's own title bar stays, to be filled from the page title in
        // onPageFinished; with a title the bar is hidden and the host activity's nav bar shows it
        // instead.
        if (TextUtils.isEmpty(webTitle)){
            mTvTitle.setText(webTitle);
        }else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // A negative top margin pulls the WebView up by the pixel size of the dimension passed
            // as DIMEN_ID. If no id was passed, getDimension(0) throws and the catch keeps the
            // existing layout params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))) , 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        }catch (Exception e){

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 sets the app cache limit to 8 MiB.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity()!=null){
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later LOAD_DEFAULT replaces the LOAD_NO_CACHE set above, so the default cache mode
        // is what applies.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // HTTPS pages may load HTTP resources. The method
            // exists only from LOLLIPOP, hence the version check.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text of the page
        // loads first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();
        // Below KITKAT automatic image loading starts off and onPageFinished switches it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload view reloads the start URL, not whatever page is currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));

    }

    private void setNavBarTitle(String title) {
        // The title set by the no-argument constructor is never pushed to the nav bar, and neither
        // is any title when the host is not a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)){
            if ((getActivity()) instanceof FragmentContainerActivity){
                ((FragmentContainerActivity)(getActivity())).setNavBarTitle(title);
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to the system as an ACTION_VIEW intent; if no activity handles
            // the URL, the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                ShengRiFragment.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
    @Override
    public void initListener() {
        // Needed by every injected javascript: URL below.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view,  String url, Bitmap favicon) {

                // The base class's state view shows loading until onPageFinished or
                // onReceivedError changes it.
                mStateView.showLoading();
                // Reruns the hiding scripts every 500 ms for 30 s after each page start, so
                // elements the page adds late are hidden too. Every onPageStarted starts a new
                // timer and cancels the previous one, so only one runs at a time.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(30000L, 500L) {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Each pair redefines hideFooter1 and then calls it; each javascript: URL
                        // runs as its own script, so an element missing for one pair does not stop
                        // the next. With 30000 ms and a 500 ms interval the timer ticks about 60
                        // times.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }
                }.start();

            }



            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the start URL, or any URL before the page has loaded, loads in place;
                // returning false lets the WebView load it.
                // Other http(s) links open in ShengRiDetailFragment, except the site root checked
                // below, which is consumed without opening anything. Other schemes go to an
                // ACTION_VIEW intent, and any exception from starting it is ignored.
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (!url.equals("https://m.meiguoshenpo.com/")){
                            ShengRiDetailFragment.launch(getActivity(), url);
                        }

                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                        }

                    }

                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                // A null title or one matching any of the listed error texts counts as a failed
                // page: the empty view is shown and isPageOk keeps its value.
                String title = view.getTitle();
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页") || title.startsWith("网页无法打开")|| title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();

                }
                else {
                    if (title.contains("走势图带连线")){
                        // The title is cut just before the index of that marker, so everything
                        // from the marker on is dropped from the displayed title.
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty webTitle means the page title is shown in the fragment's own bar,
                    // which loadData left in place.
                    if (TextUtils.isEmpty(webTitle)){
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    }else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('INFO_LOAD_24_3').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");


                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // From here on, navigations away from the start URL are intercepted by
                    // shouldOverrideUrlLoading.
                    isPageOk = true;
                    // Hook run after every successful page finish, before the content is shown.
                    loadFinish( view);
                    mStateView.showContent();

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only called on API 23 and later. Failures of subresources such
                // as images leave the page shown; only a main-frame failure shows the empty view.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // Unblocks the images that were blocked in loadData once the page reports full
                    // progress.
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }
    /**
     * Empty here; subclasses can override it to act on the finished WebView.
     */
    protected void loadFinish( WebView view){

    }

    /**
     * Read from the arguments in loadData; empty means the page's own title is displayed.
     */
    private String webTitle;


    @Override
    public void onDestroy() {
        // Cancelling stops the ticks from calling loadUrl on the WebView after the fragment is
        // destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
