/*
 * Shows a web page in a fragment hosted by FragmentContainerActivity, with a local title bar, a
 * reload button and a loading, empty and content state view. Arguments carry the URL, an optional
 * title and a dimension resource used as a negative top margin on the WebView. loadData reads
 * those arguments, configures the WebView, starts the load and then calls initListener. Its
 * WebViewClient picks the title, hides a fixed list of page elements through injected JavaScript
 * and switches the state view, while the WebChromeClient releases blocked network images at full
 * progress. Downloads go to another app through an ACTION_VIEW intent.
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
public class SuanMing3DetailFragment extends BaseFragment {
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    //当前加载的URL
    private String mUrl;
    private String webTitle;

    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * With no caller arguments the fragment loads a fixed sitemap page with the y46 dimension and
     * the title value "NewCPWebViewMyFragment". Being non-empty, that title hides the local bar,
     * and setNavBarTitle leaves the host's bar unchanged for this value.
     */
    public SuanMing3DetailFragment() {
        super();
        Bundle bundle = new Bundle();
        String url = "https://m.buyiju.com/site/sitemap.html";
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * The empty title keeps the local title bar shown so onPageFinished can fill it from the page
     * title, and y60 sets how far the WebView is shifted up.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y60);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SuanMing3DetailFragment.class, bundle);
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
    @SuppressWarnings("all")
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        webTitle = getArguments().getString(SuanMing3DetailFragment.WEB_TITLE);

        // An empty title leaves the local bar visible and blank until onPageFinished sets the page
        // title; any other title hides the bar and goes to the host's navigation bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            // The WebView is pulled up by the DIMEN_ID dimension through a negative top margin,
            // e.g. a dimension of 46 pixels gives a top margin of -46. If the key is missing,
            // getInt returns 0, getDimension(0) throws Resources.NotFoundException, and the catch
            // leaves the layout unchanged.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(SuanMing3DetailFragment.DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        //打开javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        //不使用缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不开启多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //适配分辨率
        mWvContent.getSettings().setUseWideViewPort(true);
        //支持插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        //启用DOM存储
        mWvContent.getSettings().setDomStorageEnabled(true);
        //设置是否支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        //隐藏网页缩放比例工具
        mWvContent.getSettings().setBuiltInZoomControls(false);
        //设置布局方式
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置缩放至屏幕的大小
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        // These settings run after the block above, so the setCacheMode(LOAD_DEFAULT) call below
        // is the mode that takes effect, replacing the earlier LOAD_NO_CACHE.
        WebSettings ws = mWvContent.getSettings();
        // 启用DOM存储
        ws.setDomStorageEnabled(true);
        // The app cache limit is 8 * 1024 * 1024 = 8,388,608 bytes; the cache path is set only
        // while the fragment is attached to an activity.
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCachePath = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            ws.setAppCachePath(appCachePath);
        }
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //允许加载http和https混合的页面（兼容模式，仅放行图片等被动内容）
            mWvContent.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //先不加载网络图片，加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        //获得焦点
        mWvContent.requestFocusFromTouch();
        // Before KitKat, images are not loaded automatically until onPageFinished turns that back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //h5下载交给浏览器处理
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        //设置Web视图
        initListener();

        // mUrl is read from the arguments only once, so reload returns to that address rather than
        // to a page the user navigated to later.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    private void setNavBarTitle(String title) {
        // Renames the host's navigation bar only when the host is a FragmentContainerActivity and
        // the field webTitle, not the title parameter, differs from the constructor's default
        // value.
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            FragmentContainerActivity fragmentContainerActivity = (FragmentContainerActivity) getActivity();
            fragmentContainerActivity.setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        // 打开支持javascript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start puts the inherited state view into loading until onPageFinished
                // or a main-frame error replaces that state.
                mStateView.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with loadData: below KitKat images start disabled and are switched on here
                // once a page has finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps only the text before the first underscore, e.g. "Daily Luck_Site" becomes
                // "Daily Luck"; a title starting with "_" becomes empty and still passes the error
                // check below.
                if (title != null && title.contains("_")) {
                    title = title.substring(0, title.indexOf("_"));
                }

                // A null title or one of these error texts shows the empty state, and no title
                // update, script injection or loadFinish call runs for that page.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开") || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {

                    // Cuts the title just before "带连线", e.g. "X走势图带连线" becomes "X走势图".
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }

                    // Mirrors loadData: without a preset title the page title fills the now
                    // visible local bar; with one, the preset title is used and the page title is
                    // ignored.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    //隐藏网页中的部分元素
                    view.loadUrl("javascript:function hideFooter3(){document.getElementsByClassName('YQ_link basebox')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter3(){document.getElementsByClassName('QZfoot')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter3(){document.getElementsByClassName('contact')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter3(){document.getElementsByClassName('fk_btn')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter3(){document.getElementsByClassName('logo')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter3(){document.getElementsByClassName('Qzcrumb')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter3(){var vs = document.getElementsByTagName('img');for(var i=0;i<vs.length;i++){if(vs[i].src.indexOf('weixin.jpg')!=-1){vs[i].style.display='none';break;}}}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter3(){document.getElementById('cambrian0').style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");

                    // The subclass hook runs after the elements are hidden and before the content
                    // state is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }

            }

            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only failures of the top-level document show the empty state; errors for images,
                // scripts and other subresources are ignored. The framework calls this overload on
                // API 23 and above.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });

        //监听网页的加载进度
        mWvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Releases the network images blocked in loadData once a page reports full
                // progress; this runs again for every page that reaches 100.
                if (newProgress == 100) {
                    //显示图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }

        });

    }

    /**
     * Empty by default; it receives only pages whose title passed the error check in
     * onPageFinished.
     */
    protected void loadFinish(WebView mWvContent) {
    }

    /**
     * Hands any download link to whatever app handles ACTION_VIEW for its URI; if none does,
     * ActivityNotFoundException is swallowed and the download is dropped with no message.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
        // Closes the whole host activity, not just this fragment; the ViewBinder attaches this
        // method to the back button through a debouncing listener.
        getActivity().finish();
    }
}
