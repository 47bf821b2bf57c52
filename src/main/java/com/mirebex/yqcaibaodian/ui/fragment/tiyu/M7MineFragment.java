/*
 * Shows one web page in a WebView inside a fragment, taking the page address, a title and a
 * dimension resource id from its argument bundle. The no-argument constructor fills that bundle
 * with a fixed page, while launch builds one from caller values and opens the fragment in the
 * container activity. loadData reads the arguments, sets up the title bar, shifts and configures
 * the WebView, loads the address and then calls initListener. The WebViewClient from initListener
 * drives mStateView and, once a first page has been accepted (isPageOk), sends later link taps to
 * M7LoginRegistFragment or to an external app.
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class M7MineFragment extends BaseFragment {

    /**
     * Argument bundle keys read in loadData; DIMEN_ID holds a dimension resource id, not a pixel
     * value.
     */
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";
    public static final String WEB_TITLE = "webTitle";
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
     * Address loaded by loadData and by the reload tap; shouldOverrideUrlLoading compares URLs
     * against it to keep this address inside the WebView.
     */
    private String mUrl;
    /**
     * Title from the arguments; an empty value means the page's own title is shown once it loads.
     */
    private String webTitle;

    boolean isRedirect = false;
    /**
     * Stays false until onPageFinished first accepts a page title; until then
     * shouldOverrideUrlLoading lets the WebView follow every URL itself, including redirects
     * during the first load.
     */
    boolean isPageOk = false;

    /**
     * Presets arguments so the fragment works without launch; the webTitle value is also the
     * marker setNavBarTitle checks to leave the host's title alone.
     */
    public M7MineFragment(){
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.7m.com.cn/expert/expert_mine.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y28);
        setArguments(bundle);
    }

    /**
     * An empty webTitle picks the container variant without a title bar, and any other title uses
     * the default container.
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId, OverrideUrlLoadingListener overrideUrlLoadingListener) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        bundle.putSerializable("overrideUrlLoadingListener", overrideUrlLoadingListener);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, M7MineFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, M7MineFragment.class, bundle);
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Page progress is shown through mStateView, so the shared layout's progress bar stays
        // hidden along with the avatar and detail icons.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the in-page title bar stays visible and blank until onPageFinished
        // fills in the page title; with a title, that bar is hidden and the title goes to the
        // host's navigation bar.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // A negative top margin pulls the WebView up by the argument's dimension, e.g. a 40.0
            // px dimension gives a margin of -40. Without DIMEN_ID the id is 0, getDimension
            // throws, and the catch leaves the layout params unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        //声明WebSettings子类
        WebSettings webSettings = mWvContent.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //滚动条覆盖在内容内部
        mWvContent.setScrollBarStyle(0);

        //默认的编码格式
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 关闭webview中缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);

        // Wide viewport together with overview mode fit the page to the screen width, and zoom is
        // turned off.
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);

        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes; its path in the
        // app-private "cache" directory is only set while the fragment has an activity.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        if (null != getActivity()) {
            String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCachePath);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE mode set above, so pages load with the
        // default cache rules.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //android5.0+ 允许http 与https 混合显示的情况
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);  //不阻塞网络图片加载

        mWvContent.requestFocusFromTouch();   //支持获取手势焦点

        // Below KitKat images wait until onPageFinished turns automatic loading back on, so the
        // text appears first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);  //支持自动加载图片
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false); //设置不自动加载图片
        }
        // Downloads are handed to another app as a browsable VIEW intent instead of being saved by
        // the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();
        // A reload always goes back to the starting address, not to the page the WebView shows
        // now.
        mTvReload.setOnClickListener((View v) ->
                // 重载
                mWvContent.loadUrl(mUrl)
        );
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With the component cleared the intent is resolved by the system; when no app can
            // open the URI the toast is shown instead of a crash.
            intent.setComponent(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    /**
     * 设置toolbar的name
     */
    private void setNavBarTitle(String title) {
        // Nothing is pushed while webTitle holds the no-argument constructor's marker value, not
        // even page titles from onPageFinished, and nothing when the host is not a
        // FragmentContainerActivity.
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
                // Every navigation, the reload tap included, shows the loading state until
                // onPageFinished or onReceivedError changes it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, for all URLs before the
                // first accepted page and for the starting address afterwards. Example: once
                // isPageOk is true, an https link calls overrideUrlLoading and opens
                // M7LoginRegistFragment with that URL and an empty title, while a tel: link goes
                // to an external app.
                if (!isPageOk || url.equals(mUrl)) {
                    return false;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    overrideUrlLoading(view, url);
                    M7LoginRegistFragment.launch(getActivity(),url,"");
                } else {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        in.setComponent(null);
                        startActivity(in);
                    } catch (Exception e) {
                        UIUtils.showToast("跳转失败！");
                    }
                }
                // True keeps the WebView on the current page for every intercepted URL.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Restores the automatic image loading that loadData turned off below KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // A null title, a known error-page title, a title found inside the URL, or the SSL
                // handshake error text counts as a failed load and shows the empty state; isPageOk
                // is not set, so link taps still load in place.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //隐藏底部菜单
                    view.loadUrl("javascript:" +
                            "function hideFootera(){" +
                            "document.getElementById('menu-b').style.display='none';" +
                            "}");
                    // Each pair of loads first defines hideFootera and then runs it; since every
                    // definition reuses the name, each run uses the definition loaded just before
                    // it. A page lacking the element ids only makes the script fail inside the
                    // page.
                    view.loadUrl("javascript:hideFootera();");
                    //隐藏“篮球”和“关于”按钮
                    view.loadUrl("javascript:"+
                            "function hideFootera(){" +
                            "var vs = document.getElementById('js_btn_list').getElementsByTagName('a'); " +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(vs[i].innerText.indexOf('篮球')!=-1 || vs[i].innerText.indexOf('关于')!=-1){vs[i].style.display='none';}}}");
                    // This definition hides the links inside js_btn_list whose text contains
                    // either of the two words.
                    view.loadUrl("javascript:hideFootera();");

                    view.loadUrl("javascript:" +
                            "function hideFootera(){" +
                            "document.getElementById('menu-b').style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFootera();");

                    view.loadUrl("javascript:" +
                            "function hideFootera(){" +
                            "document.getElementById('menu-b').style.display='none';" +
                            "}");
                    view.loadUrl("javascript:hideFootera();");

                    // From here on shouldOverrideUrlLoading intercepts link taps; loadFinish runs
                    // before the content is shown so subclasses can act on the finished page.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failing main document shows the empty state; failed images or scripts
                // leave the page shown.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            // Progress is ignored here, so mPbLoading stays hidden.
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });

    }

    /**
     * Hook called after each accepted page; it does nothing here and subclasses override it.
     */
    protected void loadFinish(WebView webView) {
    }

    /**
     * Hook called just before an intercepted http or https link opens M7LoginRegistFragment; it is
     * empty here.
     */
    public void overrideUrlLoading(WebView webView, String url) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity instead of stepping back through the WebView history.
        getActivity().finish();
    }
}
