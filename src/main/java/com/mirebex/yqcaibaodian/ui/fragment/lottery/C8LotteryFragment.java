/*
 * Shows a web page in a WebView inside a container activity, with a title bar, a reload control
 * and a top offset taken from the arguments. launch or a constructor puts the URL, title and a
 * dimension id into the arguments bundle. loadData reads them, configures the WebView, loads the
 * URL and installs the clients through initListener. Each time a page finishes with a title that
 * does not mark an error, the client injects scripts that hide page elements, once at once and
 * again on every 500 ms tick of a 10 second CountDownTimer. It also sets isPageOk, which sends
 * later link taps out of this WebView; onDestroy cancels the timer.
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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewMyFragment;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class C8LotteryFragment extends BaseFragment {
    /**
     * Argument keys shared by launch, both constructors and loadData.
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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;

    /**
     * A null or empty title opens the container without a title bar; any other title uses the
     * default container, which loadData then titles through setNavBarTitle. The fixed home URL and
     * the y33 offset are used in both cases.
     */
    public static void launch(Activity from, String webTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://c8.cn/Home/Open.html");
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(C8LotteryFragment.DIMEN_ID, R.dimen.y33);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, C8LotteryFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, C8LotteryFragment.class, bundle);
        }
    }

    private String mUrl;

    private String webTitle;

    /**
     * The injection timer for the latest finished page; it is replaced on each finished page and
     * cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * Stays false until a page first finishes with a usable title; until then
     * shouldOverrideUrlLoading lets every navigation, redirects included, load in this WebView.
     */
    boolean isPageOk = false;

    /**
     * Both constructors store the marker title "NewCPWebViewMyFragment", which setNavBarTitle
     * skips, and the y57 offset; this one loads the given URL.
     */
    public C8LotteryFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(C8LotteryFragment.DIMEN_ID, R.dimen.y57);
        setArguments(bundle);
    }

    /**
     * Same arguments as the one-argument constructor, but with the fixed home URL.
     */
    public C8LotteryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://c8.cn/Home/Open.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(C8LotteryFragment.DIMEN_ID, R.dimen.y57);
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
        // Any title is non-empty for the constructor paths, so those hide the in-page bar and pass
        // the marker to setNavBarTitle, which ignores it.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // A negative top margin pulls the WebView up by the chosen dimension; a dimension of
            // 50 px gives a margin of -50 and hides the page's top 50 px. A missing DIMEN_ID reads
            // as 0, getDimension throws for that id and the catch keeps the default layout.
            RelativeLayout.LayoutParams linearParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            linearParams.setMargins(0, (int) (0 - getResources().
                    getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mWvContent
        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // The app cache may grow to 1024 * 1024 * 8 bytes, that is 8 MB.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            // The cache path is a private "cache" directory of the app; it is left unset while the
            // fragment has no activity.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This call replaces the LOAD_NO_CACHE mode set above, so LOAD_DEFAULT is the cache mode
        // that takes effect.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            // Above API 19, http resources inside an https page are loaded as well.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Network images stay blocked during loading; onProgressChanged lifts the block once
        // progress reaches 100, so text renders before images.
        mWvContent.getSettings().setBlockNetworkImage(true);
        //聚焦
        mWvContent.requestFocusFromTouch();
        //支持自动加载图片
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Download links are handed to another app through MyWebViewDownLoadListener.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // mUrl is also compared in shouldOverrideUrlLoading and reused by the reload control.
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always returns to the starting URL, not to the page currently shown.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));

    }

    /**
     * The check reads the webTitle field, not the title argument, and only a
     * FragmentContainerActivity host gets the title.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every page start, including reloads, so the state view shows loading
                // until onPageFinished or onReceivedError replaces it.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. It does so before the
                // first good page, for mUrl, and for the draw results page. After isPageOk, an
                // http or https link to another page opens a new CPWebViewMyFragment screen and
                // returns true; any other scheme goes to an ACTION_VIEW intent.
                boolean override = false;
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // the draw results page loads inside this WebView
                        if (url.equals("https://c8.cn/kaijiang.html")) {
                            return override;
                        }
                        // The new screen uses the y57 offset no matter which offset this fragment
                        // was given.
                        CPWebViewMyFragment.launch(getActivity(), url, R.dimen.y57);
                    } else {
                        try {
                            // 以下固定写法
                            Intent in = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            // Any failure to start the intent, such as no app handling the scheme,
                            // only shows a toast; the navigation is still consumed.
                            UIUtils.showToast("跳转失败！");
                        }
                    }
                    override = true;
                }
                return override;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // A null title or one starting with one of the listed error texts switches to the
                // empty state instead of showing content.
                if (title != null && (!title.startsWith("系统发生错误")
                        && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed"))) {
                    if (title.contains("走势图带连线")) {
                        // Cuts the title just before "带连线", so "A走势图带连线" becomes "A走势图".
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // Cancelling the previous timer keeps only one injection loop running when
                    // pages finish in quick succession.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    // A 10000 ms run with 500 ms ticks repeats the scripts about twenty times,
                    // which also reaches elements the page adds after loading.
                    mTimer = new CountDownTimer(10000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each pair defines hideFooter1 and then calls it; every javascript:
                            // URL runs on its own, so an element missing in one step does not stop
                            // the later steps.
                            String a1 = "javascript:function hideFooter1()" +
                                    "{var lis = document.getElementById('mainUl21').getElementsByTagName('li');" +
                                    "for(var i=0;i<lis.length;i++){if(lis[i].innerText.indexOf('6彩')!=-1){" + "lis[i].style.display='none';break;}}}";
                            view.loadUrl(a1);
                            view.loadUrl("javascript:hideFooter1();");

                            String a = "javascript:function hideFooter1()" +
                                    "{document.getElementsByClassName('CJH_GuanGao3 GuanGao0')[0].style.display='none';}";
                            view.loadUrl(a);
                            view.loadUrl("javascript:hideFooter1();");

                            a = "javascript:function hideFooter1()" +
                                    "{document.getElementsByClassName('CJH_GuanGao3 GuanGao0')[1].style.display='none';}";
                            view.loadUrl(a);
                            view.loadUrl("javascript:hideFooter1();");

                            // This step clicks the fourth li inside the first 'hdNav_cai_lhs'
                            // element on every tick, not only once.
                            a = "javascript:function hideFooter1(){document.getElementsByClassName('hdNav_cai_lhs')[0].getElementsByTagName('li')[3].click();}";
                            view.loadUrl(a);
                            view.loadUrl("javascript:hideFooter1();");

                            a = "javascript:function hideFooter1()" +
                                    "{var vs = document.getElementsByClassName('advert-box GuanGao3');for(var i=0;i<vs.length;i++){" +
                                    "vs[i].style.display='none';}}";
                            view.loadUrl(a);
                            view.loadUrl("javascript:hideFooter1();");

                            a = "javascript:function hideFooter1()" +
                                    "{var vs = document.getElementsByClassName('advert-box GuanGao0');for(var i=0;i<vs.length;i++){" +
                                    "vs[i].style.display='none';}}";
                            view.loadUrl(a);
                            view.loadUrl("javascript:hideFooter1();");

                            a = "javascript:function hideFooter1()" +
                                    "{var vs = document.getElementsByClassName('advert-box GuanGao1');for(var i=0;i<vs.length;i++){" +
                                    "vs[i].style.display='none';}}";
                            view.loadUrl(a);
                            view.loadUrl("javascript:hideFooter1();");

                            a = "javascript:function hideFooter1()" +
                                    "{var vs = document.getElementsByClassName('advert-box GuanGao2');for(var i=0;i<vs.length;i++){" +
                                    "vs[i].style.display='none';}}";
                            view.loadUrl(a);
                            view.loadUrl("javascript:hideFooter1();");

                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    mTimer.start();
                    // The same hiding scripts also run once right here, without waiting for the
                    // timer.
                    view.loadUrl("javascript:function hideFootera()" +
                            "{document.getElementsByClassName('hjc_footer')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFootera();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{var vs = document.getElementsByClassName('advert-box GuanGao3');for(var i=0;i<vs.length;i++){" +
                            "vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{var vs = document.getElementsByClassName('advert-box GuanGao0');for(var i=0;i<vs.length;i++){" +
                            "vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{var vs = document.getElementsByClassName('advert-box GuanGao1');for(var i=0;i<vs.length;i++){" +
                            "vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{var vs = document.getElementsByClassName('advert-box GuanGao2');for(var i=0;i<vs.length;i++){" +
                            "vs[i].style.display='none';}}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{aaaaaaaaaaaaaa}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{aaaaaaaaaaaaaa}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{aaaaaaaaaaaaaa}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1()" +
                            "{aaaaaaaaaaaaaa}");
                    view.loadUrl("javascript:hideFooter1();");
                    // From here on shouldOverrideUrlLoading sends links to other pages out of this
                    // WebView.
                    isPageOk = true;
                    // loadFinish does nothing here; it exists so subclasses can act once a good
                    // page has loaded.
                    loadFinish(view);

                    mStateView.showContent();
                } else {
                    // On an error title isPageOk keeps its value and no timer is started.
                    mStateView.showEmpty();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main page switches to the empty state; failed images or scripts
                // inside it are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the image block set in loadData once the page reports full progress.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                    mWvContent.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
    }

    /**
     * Hook called after each good page; empty here so subclasses may override it.
     */
    protected void loadFinish(WebView webView) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops the ticks that call loadUrl on the WebView after the fragment is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Sends each download URL to whatever app handles an ACTION_VIEW intent for it, and shows a
     * toast when none exists.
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

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
