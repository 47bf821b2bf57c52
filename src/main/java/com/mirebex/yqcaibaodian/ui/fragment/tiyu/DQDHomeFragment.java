/*
 * Shows a URL from its arguments in a WebView, with a title taken from the arguments or from the
 * loaded page. launch packs the url, title, dimension id and listener into a Bundle and opens the
 * fragment in FragmentContainerActivity. loadData reads them back, configures the WebView, loads
 * the URL and installs the clients through initListener. isPageOk stays false until a page
 * finishes with an accepted title; after that, link clicks away from mUrl open detail screens
 * instead of navigating in place. loadFinish and overrideUrlLoading are empty hooks that
 * subclasses can fill in.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.mirebex.yqcaibaodian.ui.common.OverrideUrlLoadingListener;

@SuppressLint("ValidFragment")
public class DQDHomeFragment extends BaseFragment {


    /**
     * Bundle keys shared by launch, the url constructor and loadData; changing one side without
     * the other leaves loadData reading null or 0.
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
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * Set from the URL argument in loadData and reused by the reload button, the link check and
     * the back-key check.
     */
    private String mUrl;
    private String webTitle;
    boolean isRedirect = false;
    /**
     * Becomes true on the first finished page whose title passes the check in onPageFinished, and
     * nothing here resets it.
     */
    boolean isPageOk = false;


    public DQDHomeFragment(){

    }
    /**
     * Uses a fixed placeholder title that setNavBarTitle recognizes and skips, so a fragment built
     * this way hides its own title bar and leaves the container's title untouched.
     */
    public DQDHomeFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y26);
        setArguments(bundle);
    }

    /**
     * An empty or null title selects the container without a title bar; loadData then shows the
     * fragment's own bar instead, so one of the two bars is visible.
     */
    public static void launch(Activity activity, String url, String webTitle, int dimenId, OverrideUrlLoadingListener overrideUrlLoadingListener) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        bundle.putSerializable("overrideUrlLoadingListener", overrideUrlLoadingListener);
        if(TextUtils.isEmpty(webTitle)){
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity, DQDHomeFragment.class, bundle);
        }else{
            FragmentContainerActivity.getInstance().launch(activity, DQDHomeFragment.class, bundle);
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

    @TargetApi(21)
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the in-page bar is shown, its text set empty until onPageFinished
        // fills it from the page; otherwise the container's nav bar carries the title.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        }else{
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // Pulls the WebView up with a negative top margin of the argument's dimension; for
            // example, a 26 px dimension gives a top margin of -26. If DIMEN_ID is absent,
            // getDimension(0) throws, and the catch leaves the layout params as they were.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0,(int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //设置 缓存模式
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //将图片调整到适合webview的大小
        mWvContent.getSettings().setUseWideViewPort(true);
        //webview支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //支持DOM缓存。
        mWvContent.getSettings().setDomStorageEnabled(true);
        //不支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //支持内容重新布局
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 缩放至屏幕的大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // This second block repeats some settings; for cache mode, the later LOAD_DEFAULT call is
        // the one in effect, not LOAD_NO_CACHE above.
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes caps the app cache.
        webseting.setAppCacheMaxSize(1024*1024*8);
        // The cache path is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT );
        if(Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 先屏蔽网络图片，加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Before KitKat, images do not load automatically until onPageFinished turns that on, and
        // network images stay blocked on every version until onProgressChanged reports 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always loads mUrl, the starting address, not the page currently shown.
        mTvReload.setOnClickListener((View view) -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    /**
     * Skips the container title when the field webTitle (not the title argument) holds the
     * placeholder, and does nothing when the host activity is not a FragmentContainerActivity.
     */
    private void setNavBarTitle(String title){
        if("NewCPWebViewMyFragment".equals(webTitle))
            return;
        if(getActivity() instanceof FragmentContainerActivity){
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
        }
    }
    @Override
    public void initListener() {
        // WebSetting 设置
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading state set here is replaced by showContent or showEmpty in
                // onPageFinished.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mUrl, and any URL before the page has loaded, loads in this WebView. Any other
                // http or https link opens a new screen, and every other link is consumed with
                // nothing loaded.
                if(isPageOk && !url.equals(mUrl)) {
                    // The "http" prefix already matches https URLs. overrideUrlLoading runs before
                    // the new screen opens; when mUrl is the one fixed URL checked here, a
                    // match-detail screen opens, and otherwise a news-detail screen opens with an
                    // empty title.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        overrideUrlLoading(view,url);
                        if(mUrl.equals("https://m.dongqiudi.com/match")){
                            DQDBiSaiDetailFragment.launch(getActivity(),url,"比赛详情");
                        }else{
                            DQDNewsDetailFragment.launch(getActivity(),url,"");
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on where loadData switched it off before
                // KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title != null && !title.startsWith("系统发生错误")&& !title.startsWith("找不到网页")&& !title.startsWith("网页无法打开") && !url.contains(title) && !title.contains("525: SSL handshake failed")) {
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    }else{
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Each javascript: load redefines a global hideFooter, and the load after it
                    // calls that newest definition, so the pairs run in order and an exception in
                    // one script does not stop the later ones.
                    view.loadUrl("javascript:function hideFooter(){document.getElementById('j-foot-close').click();}");
                    view.loadUrl("javascript:hideFooter();");//关闭下载页面
                    view.loadUrl("javascript:function hideFooter(){var vs = document.getElementById('app').getElementsByTagName('div');vs[vs.length-1].style.display='none';}");//关闭下载页面
                    view.loadUrl("javascript:hideFooter();" );//关闭下载页面
                    view.loadUrl("javascript:function hideFooter(){document.getElementsByClassName('slide-hao swiperWrap')[0].style.display='none';}");//关闭下载页面
                    view.loadUrl("javascript:hideFooter();");//关闭下载页面
                    view.loadUrl("javascript:function hideFooter(){var vs = document.getElementsByTagName('a');for(var i=0;i<vs.length;i++){if(vs[i].innerText.indexOf('打开懂球帝') != -1){vs[i].style.display='none'}}}");//关闭下载页面
                    view.loadUrl("javascript:hideFooter();");//关闭下载页面
                    view.loadUrl("javascript:function hideFooter(){aaaaaaaa}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter(){aaaaaaaa}");
                    view.loadUrl("javascript:hideFooter();" );
                    // Setting isPageOk here switches shouldOverrideUrlLoading from loading links
                    // in place to opening new screens.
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
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 当加载到100%之后，设置允许webview显示图片
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
        // Back presses go back in WebView history only when mUrl is the fixed URL checked here and
        // history exists; returning false in every other case lets the activity handle the key.
        mWvContent.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {// 按下
                if(mUrl.equals("https://m.dongqiudi.com/match")&&keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {
                    mWvContent.goBack();
                    return true;
                }
            }
            return false;// 是否消费事件
        });
    }
    /**
     * Hook called after an accepted page finishes and before the content state is shown; it does
     * nothing here.
     */
    protected void loadFinish(WebView webView){

    }
    /**
     * Hook called with each outgoing http link once isPageOk is true, before the detail screen
     * launches; it does nothing here.
     */
    public void overrideUrlLoading(WebView wv, String url){

    }
    // 下载链接交给外部应用打开
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads open in an external app. Nothing happens if no app handles the URI.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not only this fragment.
        getActivity().finish();
    }
}
