/*
 * Shows a web page in a WebView under a title bar and hides parts of each loaded page by injecting
 * scripts. The no-argument constructor or launch supplies a URL, a title and a dimension id as
 * arguments. loadData reads these, sets up the title bar, shifts the WebView up, configures it,
 * loads the URL and then calls initListener. The WebViewClient drives the state view: loading when
 * a page starts, empty for an error title or a failed main frame, and content once the clean-up
 * scripts are queued. mHideTimer is shared between onPageStarted, which replaces it, and
 * onDestroy, which cancels it.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
public class WuZhouGongJieMengDetailFragment extends BaseFragment {


    /**
     * Argument key for a dimension resource whose size becomes a negative top margin on the
     * WebView.
     */
    public static final String DIMEN_ID = "dimenId";
    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Replaced on every page start after the previous one is cancelled, so at most one runs;
     * onDestroy cancels the last one.
     */
    private CountDownTimer mHideTimer;
    //webView打开的地址
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Kept after loading so the reload view reopens the argument URL rather than whatever page the
     * user navigated to.
     */
    private String mUrl;
    private String webTitle;//web页-标题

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
     * Fills a full argument bundle, so loadData finds a URL, a title and a dimension id. The
     * default title also serves as the marker that setNavBarTitle refuses to pass on.
     */
    public WuZhouGongJieMengDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens this fragment in a container with no title bar. The empty title makes loadData keep
     * the fragment's own title bar, which onPageFinished later fills from the page title. The y33
     * dimension sets how far the WebView is pulled up.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y33);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, WuZhouGongJieMengDetailFragment.class, bundle);

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the fragment drives the WebView itself.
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
        // Empty title (as from launch): the own bar stays visible with empty text until a page
        // finishes. Non-empty title (as the constructor default): the own bar is hidden and the
        // title goes to the container's nav bar, except for the marker title.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            //调整titleBar高度
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The margin is minus the dimension in pixels, cast to int. For example, a dimension
            // of 46.0px gives a top margin of -46. If no DIMEN_ID is stored, getInt gives 0,
            // getDimension(0) throws, the catch swallows it, and the WebView keeps its layout
            // params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        //设置 缓存模式
        mWvContent.getSettings().setJavaScriptEnabled(true);//允许使用js
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置字符编码
        // Overwritten by the LOAD_DEFAULT call further down; the last setCacheMode call is the one
        // in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true); //将图片调整到适合webView的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//设置是否开启缩放功能
        mWvContent.getSettings().setBuiltInZoomControls(false);//设置是否显示缩放按钮
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，我们设的是8M
        if (getActivity() != null) {
            // Mode 0 is private app storage. The path is set only while the fragment is attached
            // to an activity.
            String appCachePath = getActivity().getApplicationContext().getDir("cache", 0).getPath();
            webseting.setAppCachePath(appCachePath);//设置缓冲的路径
        }
        webseting.setAllowFileAccess(true);//设置可以访问文件
        webseting.setAppCacheEnabled(true);//设置启用缓存
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);//LOAD_DEFAULT ：根据cache-control决定是否从网络上取数据。
        // Applies on API 20 and above.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许https和http混合请求
        }
        // Network images stay blocked while the page loads; onProgressChanged lifts the block when
        // progress reaches 100.
        mWvContent.getSettings().setBlockNetworkImage(true);//设置在加载资源是否去hei请求图片
        mWvContent.requestFocusFromTouch();//支持获取手势焦点，输入用户名、密码或其他
        if (Build.VERSION.SDK_INT >= 19) {
            //如果在4-4系统上加载图片时非绝对路径，图片加载不出来时把下面的if语句else里的setLoadsImagesAutomatically(false)换做setLoadsImagesAutomatically(true)
            //适应4.4以上新的特性所以设置
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Below API 19, images stay off until onPageFinished switches automatic image loading
            // on.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // Reloads the original argument URL, not the current page.
        mTvReload.setOnClickListener((view) -> {
            mWvContent.loadUrl(mUrl);
        });
    }


    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download address goes to whatever app handles ACTION_VIEW for it. If none does,
            // the download is ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * 设置导航栏标题
     *
     * @param title
     */
    private void setNavBarTitle(String title) {
        // The check is on the webTitle field, not the parameter. The title goes to the nav bar
        // only when the host is a FragmentContainerActivity and webTitle is not the constructor's
        // default marker.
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
                // Each new page, including redirects, puts the state view back into loading until
                // onPageFinished or an error changes it.
                mStateView.showLoading();
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Ten seconds in 500 ms ticks; both callbacks are empty, so starting it has no
                // effect on the view.
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                    }
                };
                mHideTimer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for this one exact address (trailing slash included) keeps the
                // WebView from navigating there. Any other URL, null included, gets the default
                // handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Undoes the pre-API-19 setting from loadData, so images load once the page has
                // finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                //隐藏不需要的内容
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    // Cuts the title at its first hyphen. For example, "Title-Site" becomes
                    // "Title". The error checks below see the cut title.
                    title = title.substring(0, title.indexOf("-"));
                }
                // A missing title, or one that starts with a known browser error phrase or
                // contains the SSL handshake error, counts as an error page and shows the empty
                // state instead of content.
                if ((title == null || (title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")|| title.contains("525: SSL handshake failed")))) {
                    // 错误页面
                    mStateView.showEmpty();
                } else {
                    if (title.contains("走势图带连线")) {
                        // For example, a title "X走势图带连线" is cut to "X走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }

                    // An empty webTitle means the own title bar shows the page title. Otherwise
                    // the passed title wins on both the own bar and the nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each pair redefines hideFooter1 and calls it at once, so each call hides
                    // only the element named in the definition just before it. If that element is
                    // missing, the lookup is undefined and that script fails in the page; the
                    // later pairs still run, because each is a separate javascript: load.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('annot')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('baiduimageplusm-title-img-only')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Hides every iframe in the page, not just the first.
                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){iframes[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('interopt')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('comment')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ice ice_7 list list1')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Index 1 targets the second element with this class pair, not the first.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list list1')[1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list list2 drop_list')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_plus')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('ic_top')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByTagName('footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('list drop_list')[0].style.display='none';}");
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
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");


                    // Subclasses can override loadFinish to act on the page after the hiding
                    // scripts are queued and before content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            // This overload is called only on API 23 and above; on older devices a failed load
            // reaches onPageFinished alone and is judged by its title.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed main frame shows the empty state. A later onPageFinished with a normal
                // title switches it back to content.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the network image block that loadData sets, once the page reports full
                // progress.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    //页面加载完毕回调
    protected void loadFinish(WebView webView) {
    }



    @Override
    public void onDestroy() {
        // Cancelled and cleared before super so no timer outlives the fragment.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // Finishes the whole host activity rather than popping this fragment.
        getActivity().finish();
    }
}
