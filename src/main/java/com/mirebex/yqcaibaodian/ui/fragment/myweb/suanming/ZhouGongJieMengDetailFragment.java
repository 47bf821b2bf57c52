/*
 * Shows a web page in a WebView inside a fragment and runs small scripts in the page again and
 * again to hide chosen blocks, frames and text, so mostly the main content stays. launch or the
 * no-argument constructor put the URL, a title and a dimension id into the arguments. loadData
 * reads them, configures the WebView, loads the URL and calls initListener to attach the page
 * clients. onPageStarted starts a timer that re-runs the hiding scripts while the page loads.
 * onPageFinished runs them once more, sets the title and switches the state view to content or
 * empty. The timer is shared state that onPageStarted replaces and onDestroy cancels.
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
public class ZhouGongJieMengDetailFragment extends BaseFragment {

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
     * Argument keys: WEB_TITLE holds the title, DIMEN_ID a dimension resource id used as the
     * WebView's upward offset, and URL the page to open.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    public static final String URL = "url";
    /**
     * Read from the arguments in loadData. An empty value lets the page's own title be shown, and
     * the value NewCPWebViewMyFragment is a sentinel that setNavBarTitle skips.
     */
    private String webTitle;
    private String mUrl;
    boolean isRedirect = false;
    boolean isPageOk = false;
    private CountDownTimer mTimer;

    /**
     * Opens the page at url through FragmentContainerActivity without its title bar. The empty
     * title makes onPageFinished show the page's own title, and y35 sets how far the WebView is
     * pulled up.
     */
    public static void launch(Activity from, String url) {
        Bundle arguments = new Bundle();
        arguments.putString(URL,url);
        arguments.putString(WEB_TITLE,"");
        arguments.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, ZhouGongJieMengDetailFragment.class, arguments);
    }

    /**
     * Default arguments: a fixed start page, the sentinel title and the y46 offset. With this
     * title, loadData hides the fragment's title bar and setNavBarTitle leaves the host's bar
     * alone, while onPageFinished still writes the sentinel into mTvTitle.
     */
    public ZhouGongJieMengDetailFragment() {
        Bundle arguments = new Bundle();
        arguments.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        arguments.putString(WEB_TITLE,"NewCPWebViewMyFragment");
        arguments.putInt(DIMEN_ID, R.dimen.y46);

        setArguments(arguments);
    }
    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created for this page.
        return null;
    }
    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }
    /**
     * Reads the arguments, configures the WebView, starts loading mUrl and only then attaches the
     * page clients through initListener. The bound views must already be set, since every step
     * uses them.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // An empty title writes that empty text into mTvTitle and leaves the title bar for
        // onPageFinished to fill. Any other title hides the fragment's bar and goes to the host's
        // nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // The WebView gets a negative top margin equal to the DIMEN_ID dimension, so that many
            // pixels of the page's top are drawn above the view and not seen. Without DIMEN_ID,
            // getInt returns 0 and getDimension(0) throws Resources.NotFoundException, which the
            // empty catch swallows, leaving the layout's own params.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);  //设置允许执行JS脚本
        //设置滚动条的样式
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认的文本编码
        // This LOAD_NO_CACHE is overridden by the LOAD_DEFAULT set further down, which is the mode
        // that takes effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        //将图片调整到适合WebView的大小
        mWvContent.getSettings().setUseWideViewPort(true);
        //启用插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);

        //不支持缩放
        mWvContent.getSettings().setSupportZoom(false);
        //隐藏原生的缩放控件
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        //开启 DOM storage API 功能
        webseting.setDomStorageEnabled(true);
        // 设置Application caches缓存目录
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = this.getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        // 开启File访问，默认true
        webseting.setAllowFileAccess(true);
        // 开启Application Cache存储功能
        webseting.setAppCacheEnabled(true);
        //设置 缓存模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //支持http与https混合模式
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The block is lifted in onProgressChanged once progress reaches 100.
        mWvContent.getSettings().setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染

        mWvContent.requestFocusFromTouch();
        // 图片自动加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);

        initListener();
        // Reload loads the argument URL again, not the current page, so a user who navigated away
        // is sent back to the start page.
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    /**
     * Updates the host's nav bar only when the host is a FragmentContainerActivity and webTitle is
     * not the sentinel. The check reads the field webTitle, not the title argument.
     */
    private void setNavBarTitle(String title){
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity)
            ((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
    }
    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page shows the loading state, which onPageFinished or onReceivedError
                // later replaces with content or empty.
                mStateView.showLoading();

                // Every 500 ms for 10 s (about 20 ticks), the hiding scripts are re-run so
                // elements added while the page loads are hidden too. Each onPageStarted replaces
                // any earlier timer with a new one.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
        /*使用了css选择器，可以直接将需要隐藏的元素的class名称添加到getElementsByClassName中
                                * 如果不需要隐藏，就直接注释这行代码
                                * */
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        // Each call runs the hideFooter1 body defined just before it. The class
                        // lookups hide one element each, and list_box is handled twice to hide its
                        // first two. When a class is absent, [0] is undefined and that call throws
                        // in the page, while later calls still run because each javascript: URL is
                        // evaluated on its own.
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides every iframe, unlike the class lookups, which touch a single
                        // element.
                        view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');" +
                                "for(var i=0;i<iframes.length;i++){" +
                                "iframes[i].style.display='none';" +
                                "}}");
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
                        // Hides every span whose text contains the given phrase.
                        view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');" +
                                "for(var i=0;i<vs.length;i++){" +
                                "if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}" +
                                "}}");
                        view.loadUrl("javascript:hideFooter1();");
                        // Hides the first strong inside the first show_cnt element; this throws in
                        // the page if either is missing.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    // Nothing happens at the end: after 10 s the scripts stop repeating until the
                    // next onPageStarted.
                    @Override
                    public void onFinish() {
                    }
                };
                mTimer.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is an exact string match. That one address is never loaded because
                // returning true cancels the navigation. A variant with a path or query still goes
                // to the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with the pre-KitKat branch in loadData, which left automatic image loading
                // off until this point.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // Example: "Dream X - Site" is cut at the first '-' to "Dream X " with the
                // trailing space kept. A title with no '-' is unchanged.
                String title = view.getTitle();
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }
                // A null title, one starting with an error phrase (system error, page not found,
                // page cannot be opened) or one containing the SSL handshake failure text counts
                // as a failed load and shows the empty state.
                if (title != null && !title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开")
                        && !title.contains("525: SSL handshake failed")) {
                    // A title such as "A走势图带连线B" becomes "A走势图", dropping "带连线" and everything
                    // after it.
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty webTitle makes the bar visible with the page's title; otherwise the
                    // fixed webTitle is shown on every page.
                    if (TextUtils.isEmpty(webTitle)){
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // The same hiding scripts as the timer, run once more now that the page is
                    // complete, since the 10 s timer may already have stopped.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('footer_box')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('iconfont icon-home')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('nav_box_2')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){var iframes = document.getElementsByTagName('iframe');" +
                            "for(var i=0;i<iframes.length;i++){" +
                            "iframes[i].style.display='none';" +
                            "}}");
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
                    view.loadUrl("javascript:function hideFooter1(){var vs = document.getElementsByTagName('span');" +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';}" +
                            "}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    // Because of the break, only the first paragraph whose text contains the given
                    // site name is hidden.
                    view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');" +
                            "for(var i=0;i<ps.length;i++){" +
                            "if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){" +
                            "ps[i].style.display='none';break;" +
                            "}}}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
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
                // This fires for any failed request, but only a failed main document switches to
                // the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the image block set in loadData is lifted, so images load after the rest
                // of the page.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook called from onPageFinished only on a successful load; subclasses may override it
     * to act on the loaded WebView.
     */
    protected void loadFinish(WebView webView) {
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from calling loadUrl on the WebView while the fragment is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }


    /**
     * Downloads are not handled in the WebView. The URL is handed to whatever app handles
     * ACTION_VIEW. If none exists, the download is ignored.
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
}
