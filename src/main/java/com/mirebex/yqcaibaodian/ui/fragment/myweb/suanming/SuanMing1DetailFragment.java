/*
 * Shows a remote page in a WebView inside a fragment, reading the address, an optional title and a
 * dimension resource from its arguments. loadData hides unused header views, shifts the WebView up
 * with a negative top margin, configures WebSettings, loads the address and then calls
 * initListener to attach the clients. The WebViewClient moves the inherited state view through
 * loading, empty and content, picks the title to show, and injects scripts that hide parts of the
 * loaded page. The WebChromeClient releases network images once progress reaches 100, and
 * downloads are passed to an external viewer through an intent.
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
public class SuanMing1DetailFragment extends BaseFragment {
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
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    boolean isRedirect = false;
    boolean isPageOk = false;
    private String mUrl;
    private String webTitle;
    /**
     * Argument keys shared by the constructor, launch and loadData.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Sets default arguments: a fixed start page, a marker title that setNavBarTitle never
     * forwards, and the y46 dimension used for the upward shift.
     */
    public SuanMing1DetailFragment() {
        Bundle args = new Bundle();
        args.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(args);
    }

    /**
     * Opens this fragment in a container activity without a title bar. The empty title makes the
     * in-layout bar show the page's own title once it loads, and y35 sets the upward shift.
     */
    public static void launch(Activity from, String url) {

        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(WEB_TITLE, "");
        args.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, SuanMing1DetailFragment.class, args);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void loadData() {

        // The avatar, detail icon and progress bar are not used here; loading feedback comes from
        // the state view instead.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the in-layout bar stays and its text is blanked until onPageFinished
        // fills it. Otherwise that bar is hidden and the title goes to the host's nav bar.
        if (TextUtils.isEmpty(webTitle))
            mTvTitle.setText(webTitle);
        else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            // Pulls the WebView up by the dimension's size, so a dimension of 46px gives a top
            // margin of -46. If DIMEN_ID is absent, id 0 makes getDimension throw, the empty catch
            // swallows it, and the WebView keeps its layout params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // A later setCacheMode call with LOAD_DEFAULT replaces this no-cache mode, so the later
        // call is the one in effect.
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
        // 应用程序缓存API的最大大小
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        // 启用应用程序缓存api
        webseting.setAppCacheEnabled(true);
        // 控制Webview加载资源时是否使用缓存
        // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Mixed content mode is set only on API 20 and above; on older versions the call is
        // skipped.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 先不加载图片，页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();
        // Below API 19 automatic image loading starts off, and onPageFinished turns it back on
        // once the page has loaded.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The URL is kept in a field so the reload control can load the same address again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Tapping reload loads the original URL again, not whatever page the WebView has navigated
        // to since.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Checks the field webTitle, not the parameter, so the default marker title is never sent;
     * outside a FragmentContainerActivity the call does nothing.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)
                && getActivity() instanceof FragmentContainerActivity)
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
    }

    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading state, which onPageFinished or a main-frame
                // error later replaces.
                mStateView.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables automatic image loading where loadData left it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // Keeps only the text before the first underscore, so "Lottery_Site" becomes
                // "Lottery".
                if (title != null && title.contains("_")) {
                    title = title.substring(0, title.indexOf("_"));
                }
                // 错误页面的标题，显示空状态
                if (title == null
                        || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")
                        || title.contains("525: SSL handshake failed")) {
                    // A null title, or one matching a known error-page text, counts as failure.
                    // The empty state is shown and the return skips the title update, script
                    // injection and loadFinish.
                    mStateView.showEmpty();
                    return;
                }
                // 走势图标题去掉“带连线”后缀
                if (title.contains("走势图带连线")) {
                    // Cuts the suffix off, so "双色球走势图带连线" becomes "双色球走势图".
                    title = title.substring(0, title.indexOf("带连线"));
                }
                // An empty webTitle means the page's own title is shown, in the in-layout bar that
                // is made visible here.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }
                //去除底部
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('footer')[0].style.display='none';}");
                // Each step redefines hideFooter1 and then calls it. Every javascript: load runs
                // as its own script, so a missing element that makes one call throw does not stop
                // the later ones.
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('prt')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('prt')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                // This version hides only the first small element whose text contains the site's
                // domain, then stops looking.
                view.loadUrl("javascript:function hideFooter1(){" +
                        "var vs = document.getElementsByTagName('small');" +
                        "for(var i=0;i<vs.length;i++){" +
                        "if(vs[i].innerText.indexOf('buyiju.com')!=-1){" +
                        "vs[i].style.display='none';break;" +
                        "}" +
                        "}" +
                        "}");

                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('correl')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('place')[0].style.display='none';}");
                view.loadUrl("javascript:hideFooter1();");
                // Hides every element with class listbox, not just the first.
                view.loadUrl("javascript:function hideFooter1(){" +
                        "var vs = document.getElementsByClassName('listbox');" +
                        "for(var i=0;i<vs.length;i++){" +
                        "vs[i].style.display='none';" +
                        "}" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "document.getElementsByClassName('yunshi')[0].style.display='none';}");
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
                // The hook runs before the content state is shown, so subclasses can act on the
                // finished page.
                loadFinish(view);
                mStateView.showContent();
            }

            //API 23的新方法，方便我们捕捉Request错误
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure switches to the empty state; failed images or scripts
                // leave the page as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }

            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the image block set in loadData is lifted, letting the deferred images
                // load.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });

    }

    // 页面加载完成后的回调，供子类覆盖
    protected void loadFinish(WebView webView) {
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity rather than removing only this fragment.
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Downloads are handed to any app that can view the URL. If no such app exists, the
            // exception is swallowed and nothing happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
