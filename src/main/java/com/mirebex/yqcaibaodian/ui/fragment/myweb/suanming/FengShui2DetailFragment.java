/*
 * Shows a web page in a WebView inside a container activity. launch packs a URL, a title and a
 * dimension resource id into arguments; loadData reads them when the view is set up, pulls the
 * WebView upward by that dimension, configures it, loads the URL and installs the clients. The
 * page callbacks drive the state view through loading, content or empty, and on a finished page
 * they set the title and inject scripts that hide parts of the page. Network images stay blocked
 * until progress reaches 100. mUrl and webTitle are read again later, by the reload button and the
 * finished-page handler.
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
public class FengShui2DetailFragment extends BaseFragment {
    /**
     * Argument key for the page address, read once in loadData.
     */
    public static final String URL = "url";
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

    private String mUrl;
    private String webTitle;
    boolean isRedirect=false;
    boolean isPageOk=false;


    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Defaults used when the fragment is created without other arguments; this title value is the
     * one that setNavBarTitle refuses to forward.
     */
    public FengShui2DetailFragment(){
        Bundle args = new Bundle();
        args.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        args.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        args.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(args);
    }

    /**
     * Opens the page in a container without a title bar, with an empty title and the y1 dimension
     * as the upward shift. Despite its name, the first parameter is the activity that starts the
     * container.
     */
    public static void launch(Activity fragment, String url) {
        Bundle args = new Bundle();

            args.putString(URL, url);
            args.putString(WEB_TITLE, "");
            args.putInt(DIMEN_ID, R.dimen.y1);

        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(fragment,FengShui2DetailFragment.class,args);

    }


    @Override
    protected BasePresenter createPresenter() {
        // The fragment uses no presenter.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {

        // Loading feedback comes from the state view, so the layout's own progress bar stays
        // hidden.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // A non-empty title hides the layout's title bar and goes to the container's nav bar
        // instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }


        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin is the negative of the dimension in pixels, so a dimension of 120 px
            // gives a margin of -120 and slides the page up under the top area. With a DIMEN_ID of
            // 0, getDimension throws, the catch swallows it and the WebView keeps its layout
            // params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        //支持中文，否则显示乱码
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);//尺寸
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);

        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 自适应屏幕的大小，一列显示

        // 缓存设置 begin
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true); //开启DomStorage缓存

        // 1024 * 1024 * 8 is 8,388,608 bytes, an 8 MB app cache cap.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//使用appcache缓存

        // The cache path is only set while the fragment is attached to an activity.
        if(getActivity()!=null){
            String appCacheDir =
                    getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }

        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true); //设置appcache缓存

        // This later call is the one in effect, so pages load with default cache behaviour.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setMixedContentMode exists from API 21, so SDK 20 and below skip it; compatibility mode
        // lets an HTTPS page load some HTTP content.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 缓存设置 end

        // 先加载无图模式，加载完成后再加载图片
        mWvContent.getSettings().setBlockNetworkImage(true);

        // 截取焦点
        mWvContent.requestFocusFromTouch();

        // From SDK 19 images load automatically once network images are unblocked. Below SDK 19
        // they stay off until onPageFinished.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are handed to another app instead of being fetched by the WebView.
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        // Reload always requests the argument URL, not the page the user has navigated to.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * 设置标题
     */
    private void setNavBarTitle(String title) {
        // Compares the field webTitle, not the parameter, and only forwards when the host is a
        // FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }


    @Override
    public void initListener() {
        // JavaScript is switched on here as well, because the finished-page handler relies on
        // running injected scripts.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            public void onPageStarted(
                    WebView view, String url, Bitmap favicon) {
                // Each page start puts the state view into loading; only onPageFinished or a
                // main-frame error takes it out again.
                mStateView.showLoading();
                CountDownTimer countDownTimer = new CountDownTimer(10000, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                    }
                };
                countDownTimer.start();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to that one exact address, and the WebView
                // stays on the current page; any other URL gets the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/")) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                // On devices below SDK 19, automatic image loading was switched off in loadData
                // and is turned back on here once the page has finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title=view.getTitle();
                // Keeps only the text before the first hyphen: "Chart-Site" becomes "Chart", and a
                // title that starts with "-" becomes empty.
                if(title!=null&&title.contains("-")){
                    title=title.substring(0,title.indexOf("-"));
                }
                // A null title, a title that starts with one of the known error-page texts, or one
                // that mentions a failed SSL handshake shows the empty state instead of the
                // content.
                if (title != null&&!title.startsWith("系统发生错误") && !title.startsWith("找不到网页")&&!title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed")) {
                    // Cuts the title just before the "带连线" suffix, keeping the part in front of
                    // it.
                    if(title.contains("走势图带连线")){
                        title=title.substring(0,title.indexOf("带连线"));
                    }
                    // With no fixed title, the title bar is shown again with the page's own title;
                    // otherwise the fixed title is used in both places.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    //隐藏底部
                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('navstyle2')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('ask-local')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('article_resource')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('article_weixin_info')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('mfoot')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('tag')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('tag')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){document.getElementsByClassName('fix-nav-wrap')[0].style.display='none';}");
                    view.loadUrl("javascript:" + "hideFooter1();");


                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    view.loadUrl("javascript:"+"function hideFooter1(){6666666666}");
                    view.loadUrl("javascript:" + "hideFooter1();");

                    // Subclasses get the finished view before the content is shown.
                    loadFinish(view);

                    mStateView.showContent();

                } else {
                    mStateView.showEmpty();
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document switches to the empty state; failed images,
                // scripts or frames are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Network images are unblocked only when progress reaches 100, so text renders
                // first.
                if (newProgress == 100) {
                    //加载完成后再加载图片
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * Empty hook that subclasses can override to act on a page that has finished and passed the
     * title check.
     */
    protected void loadFinish(WebView view) {
    }


    /**
     * Hands every download URL to whatever activity handles ACTION_VIEW. If no activity matches,
     * the download is ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Only the URL is used; the user agent, disposition, MIME type and length are ignored.
         */
        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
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
