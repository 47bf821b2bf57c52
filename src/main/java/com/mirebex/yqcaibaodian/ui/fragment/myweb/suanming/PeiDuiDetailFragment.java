/*
 * Shows a web page in a WebView inside a fragment hosted by FragmentContainerActivity, and trims
 * the page by injecting JavaScript that hides chosen elements. Arguments carry the url, an
 * optional title and a dimen id. loadData reads them, shifts the WebView up by that dimen,
 * configures settings, loads the url and then calls initListener to install the clients. While a
 * page loads, a CountDownTimer kept in mHideTimer re-runs the hiding scripts every half second.
 * onPageFinished runs them once more, sets the title and chooses the content or empty state, and
 * onDestroy cancels the timer.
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
public class PeiDuiDetailFragment extends BaseFragment {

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
    /**
     * Url loaded by loadData and reused by the reload button. It is read from the arguments on
     * each loadData.
     */
    private String mUrl;
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Preset arguments for a fragment built without a bundle of its own: a default page, the
     * marker title NewCPWebViewMyFragment, which setNavBarTitle refuses to show, and the y46 dimen
     * for the upward shift.
     */
    public PeiDuiDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://m.buyiju.com/site/sitemap.html");
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        bundle.putInt("dimenId", R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens the fragment in a container without a title bar. The empty WEB_TITLE makes the page's
     * own title be used, and y35 is the dimen for the upward shift.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt("dimenId", R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, PeiDuiDetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    /**
     * An empty value means the page's own title is shown; a non-empty value means this fixed title
     * is kept.
     */
    private String webTitle;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // The avatar, detail icon and progress bar have no role on this screen and are hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);

        // An empty title is written to the in-layout title view until onPageFinished replaces it
        // with the page title. A non-empty title hides the in-layout bar and goes to the host's
        // nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            // A negative top margin equal to the dimen pulls the WebView up, so a 40px dimen gives
            // a margin of -40 and the page's top 40px sit above the parent's edge. getInt falls
            // back to 0 and getDimension throws on id 0; the catch then leaves the existing layout
            // params in place.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The LOAD_DEFAULT set further down replaces this, so LOAD_DEFAULT is what applies to the
        // loads below.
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
        // The app cache is capped at 1024*1024*8 = 8388608 bytes. It lives in the app-private
        // "cache" directory, and that path is set only while the fragment has an activity.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Allows http resources inside https pages.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text arrives
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Below API 19 automatic image loading starts off; onPageFinished switches it on once the
        // page is done.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        // 设置setDownloadListener监听
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();

        // Reload uses the starting url stored above, not the WebView's current url, so it goes
        // back to the first page.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The download is handed to whichever app handles the url. If none does, it is
            // ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * A title is pushed only when the host is a FragmentContainerActivity and webTitle is not the
     * constructor's marker value. The check reads the field webTitle, not the title argument.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * One timer drives the hiding scripts. It is replaced on each page start and cancelled in
     * onDestroy.
     */
    private CountDownTimer mHideTimer;

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start begins a new 10 s timer that ticks every 500 ms, about 20 ticks
                // with the first one immediate. The previous timer is cancelled first, so only one
                // runs at a time. Re-injecting on every tick hides elements that
                // the page adds after it starts.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                mHideTimer = new CountDownTimer(10000, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair redefines hideFooter1 for one target and then calls it. Each
                        // javascript: url runs on its own, so a target absent from the page makes
                        // only that call fail.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        //通过网址隐藏原网站的底栏
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every iframe in the page.
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        //隐藏网站顶部和底部文字
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // getElementById returns null when the id is absent, so this call throws
                        // without affecting the others.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // && binds tighter than ||, so this is (url equals the fixed site root) || super.
                // That exact url returns true and is not loaded; every other url gets the default
                // handling.
                return url != null && url.equals("https://m.meiguoshenpo.com/") || super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Switches automatic image loading back on when it started off below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps the text before the first '-', so "Title-Site" becomes "Title".
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, or one matching any of the listed error-page texts, switches to
                // the empty state; any other title counts as a loaded page.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    // Cuts at "带连线", so "X走势图带连线" becomes "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }

                    // With an empty webTitle the in-layout bar reappears with the page title;
                    // otherwise the fixed title is kept both in the layout and in the host nav
                    // bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // The same hiding scripts as the timer ticks run once more after the load,
                    // with extra targets further down.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    //通过网址隐藏原网站的底栏
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list_box')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('about_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('shengxiao_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    //隐藏网站顶部和底部文字
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Hides only the first paragraph whose text contains the given domain, then
                    // leaves the loop.
                    view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');for(var i=0;i<ps.length;i++){if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){ps[i].style.display='none';break;}}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('syd_meau')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // loadFinish runs after the scripts are queued and before the content state is
                    // shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is only called on API 23 and above. It fires for failed
                // subresources as well, so only a main-frame failure switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the image block set in loadData is lifted, so images load last.
                if(newProgress==100){
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further ticks from calling into the WebView after the
        // fragment is destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Empty hook called from onPageFinished only on a successful load; subclasses can override it.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment. It needs the fragment to be
        // attached.
        getActivity().finish();
    }
}
