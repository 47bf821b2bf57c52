/*
 * Shows a web page in a WebView under its own title bar, loading the url from the fragment
 * arguments and hiding chosen page elements by injecting JavaScript. loadData reads the arguments
 * and shifts the WebView up by a dimension to crop its top. It then configures settings, loads the
 * page and calls initListener, which installs the WebViewClient and WebChromeClient. On each page
 * start, a CountDownTimer held in mHideTimer reinjects the hiding scripts every half second for
 * ten seconds. onPageFinished sets the title, injects the scripts once more and switches the state
 * view to content or to empty, and onDestroy cancels the timer.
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
public class ChouQianDetailFragment extends BaseFragment {
    /**
     * Argument keys for the page address, the title and a dimension resource id. An empty title
     * means the page's own title is shown; the dimension's size is cropped off the top of the
     * WebView.
     */
    public static final String URL = "url", WEB_TITLE = "webTitle", DIMEN_ID = "dimenId";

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
    private String mUrl;

    private String webTitle;

    /**
     * A new timer replaces this one on every page start, and onDestroy cancels it so it stops
     * calling into the WebView once the fragment is destroyed.
     */
    private CountDownTimer mHideTimer;

    /**
     * Default arguments let the fragment work when it is created without any. The default title is
     * the marker string that setNavBarTitle ignores, so the host bar is not renamed to it.
     */
    public ChouQianDetailFragment() {
        // 默认参数
        Bundle bundle = new Bundle();
        bundle.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(bundle);
    }

    /**
     * Opens the fragment in a FragmentContainerActivity without a title bar. The empty title makes
     * onPageFinished show the page's own title, and the y35 dimension sets how much is cropped off
     * the top.
     */
    public static void launch(Activity from, String mUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, mUrl);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, ChouQianDetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all of the logic lives in this fragment.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {
        // Avatar, detail icon and progress bar stay hidden; loading is shown through mStateView
        // instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // With an empty title, the fragment's bar keeps showing and is filled later from the page
        // title. Otherwise the fragment's bar is hidden and the title goes to the host activity's
        // bar.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // The negative top margin pulls the WebView up by the DIMEN_ID size to hide the page's top
        // strip; for example, a 46px dimension gives a margin of -46. If anything fails, such as
        // the default id 0 not resolving, the exception is swallowed and the layout params stay as
        // they were.
        try {
            // 第一步，新建一个layout_width和layout_height均为match_parent的LayoutParams
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 第二步，设置layoutParam的四周边界，也就是说，控制从webview哪个点开始画出布局
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            // 第三步，使用webview重新设置新的layoutParam，这样就达到了自定义裁剪的目的
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The LOAD_DEFAULT call further down replaces this mode, so LOAD_DEFAULT is the mode in
        // effect when the page loads.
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
        // 1024 * 1024 * 8 bytes sets an 8 MiB cap on the app cache.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            // The cache path is set only while the fragment is attached to an activity; it points
            // to a private app directory obtained with getDir.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The mixed content setting exists only from Lollipop on, which is the first level above
        // KitKat. Compatibility mode lets some insecure resources load inside secure pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Network images stay blocked until onProgressChanged reports 100, so the text renders
        // first.
        mWvContent.getSettings().setBlockNetworkImage(true);// 先不加载网络图片
        mWvContent.requestFocusFromTouch();
        // Before KitKat, automatic image loading starts off and is switched on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are not handled in the WebView; the listener passes them on as a view intent.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // mUrl is kept so the reload view can request the same address again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        mTvReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
        }
    }

    @Override
    public void initListener() {
        // JavaScript must be enabled for the javascript: URLs injected below to run.
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including later navigations, puts the state view back into
                // loading until onPageFinished or an error changes it.
                mStateView.showLoading();

                // Cancelling the previous timer keeps only one timer injecting scripts at a time.
                if (mHideTimer != null) {
                    mHideTimer.cancel();
                }
                // Ticks every 500 ms over 10000 ms, which gives about 20 injection passes while
                // the page builds, so elements added late are hidden too.
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each pair of calls redefines hideFooter1 and then calls it, so each call
                        // hides a different target. If a target element is missing, only that one
                        // script throws, and the remaining pairs still run.
                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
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

                        // Hides every span whose text contains the given substring, not just the
                        // first match.
                        view.loadUrl("javascript:function hideFooter1(){" +
                            "var vs = document.getElementsByTagName('span');" +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(vs[i].innerText.indexOf('星座网')!=-1){" +
                            "vs[i].style.display='none';" +
                            "}" +
                            "}" +
                            "}");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                        view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Navigation to this one address returns true, which keeps the WebView on the
                // current page; every other link loads normally.
                if (s != null && s.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Switches image loading on for older versions, where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();

                // Keeps only the text before the first hyphen, so a title such as "Result-Site"
                // becomes "Result".
                if (title != null && title.contains("-")) {
                    title = title.substring(0, title.indexOf("-"));
                }

                // A null title, a title that starts with one of the error-page texts, or one that
                // reports an SSL handshake failure shows the empty state and skips all script
                // injection.
                if (!(title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed"))) {
                    mStateView.showEmpty();
                } else {
                    // For titles that contain this phrase, the text is cut just before its last
                    // part.
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty webTitle makes the fragment's bar visible with the page title.
                    // Otherwise the fixed title is shown both here and in the host bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // The timer's hiding scripts run once more after the load, together with the
                    // paragraph rule below.
                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('jiemeng_form')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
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
                    view.loadUrl("javascript:function hideFooter1(){" +
                        "var vs = document.getElementsByTagName('span');" +
                        "for(var i=0;i<vs.length;i++){" +
                        "if(vs[i].innerText.indexOf('星座网')!=-1){" +
                        "vs[i].style.display='none';" +
                        "}" +
                        "}" +
                        "}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    // Hides only the first paragraph whose text mentions the given site name;
                    // break stops the loop after one match.
                    view.loadUrl("javascript:function hideFooter1(){var ps = document.getElementsByTagName('p');" +
                        "for(var i=0;i<ps.length;i++){" +
                        "if(ps[i].innerText.indexOf('meiguoshenpo.com')!=-1){" +
                        "ps[i].style.display='none';" +
                        "break;" +
                        "}" +
                        "}" +
                        "}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){document.getElementById('NAV2_BOX').style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:hideFooter1();");
                    // loadFinish runs after the scripts are injected and before the content state
                    // is shown, so a subclass override acts on the cleaned page.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            // Handle error
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload fires for every failed resource, not just the main frame, so only
                // a main-frame failure switches to the empty state.
                super.onReceivedError(view, request, error);
                // This overload reports failures for every resource, so only a main-frame failure
                // switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        // Set WebChromeClient so that we can get the page load progress information easily
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent progress the network image block set in loadData is lifted, and
                // images load last.
                if (newProgress == 100) {
                    // 把图片加载放在最后来加载渲染
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    boolean isRedirect = false, isPageOk = false;

    /**
     * Empty hook that onPageFinished calls on successful loads; subclasses override it to work
     * with the finished page.
     */
    protected void loadFinish(WebView view) {

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further ticks from calling loadUrl on a WebView whose
        // fragment is being destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked() {
        // Closes the host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Hands each download url to the system as an ACTION_VIEW intent. If no app can handle it, the
     * ActivityNotFoundException is caught and nothing happens.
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
