/*
 * Shows a web page inside a fragment, with a title bar, a reload button and a loading state.
 * loadData reads the title, URL and dimension ID from the arguments, pulls the web view up by that
 * dimension and configures it, then loads the URL and installs the clients through initListener.
 * The WebViewClient drives the inherited state view: loading on page start, empty on error,
 * content on finish. It also hides parts of the page with injected JavaScript. After the first
 * page finishes, isPageOk makes later link taps open other screens instead of navigating inside
 * this view.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class FootballAnalysisFragment extends BaseFragment {

    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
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
    private String mUrl;
    private String webTitle;
    /**
     * Set to true only at the end of a successful onPageFinished; until then
     * shouldOverrideUrlLoading lets every URL load in place.
     */
    boolean isPageOk = false;


    /**
     * Builds the same arguments that the constructor sets and asks the container activity to host
     * this fragment class with them.
     */
    public static void launch(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://m.sporttery.cn/wap/expert_recommend.html?sid=2");
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        bundle.putInt("dimenId", R.dimen.y30);


        FragmentContainerActivity.getInstance().launch(from, FootballAnalysisFragment.class, bundle);
    }


    /**
     * Installs default arguments so that loadData finds a URL, title and dimension ID even when
     * the fragment is created directly.
     */
    public FootballAnalysisFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://m.sporttery.cn/wap/expert_recommend.html?sid=2");
        bundle.putString("webTitle", "NewCPWebViewMyFragment");
        bundle.putInt("dimenId", R.dimen.y30);


        setArguments(bundle);
    }

    @Override
    public String initTitle() {

        return "分析";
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
    @Override
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);

        // With the default arguments, webTitle is the fixed marker string, so the else branch runs
        // and setNavBarTitle then skips the container's title.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        try {
            // The margin is the negative of the dimension, so the web view is shifted up under the
            // title area; for example, a dimension of 30 px gives a top margin of -30. If DIMEN_ID
            // is absent, getInt returns 0, getDimension throws, and the catch leaves the layout
            // params unchanged.
            float paddingTop = 0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0));
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) paddingTop, 0, 0);//4个参数按顺序分别是左上右下
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);    //能够让网页支持播放插件
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//布局容器为单列布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        WebSettings webseting = mWvContent.getSettings();//缓存,离线加载
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);

        // This replaces the LOAD_NO_CACHE set earlier, so normal cache rules apply to loads.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT); //默认
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // Below API 19, automatic image loading starts off so text renders first; onPageFinished
        // turns it back on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        //下载回调
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);

        mWvContent.loadUrl(mUrl);
        this.initListener();
        // Reload always goes back to the URL from the arguments, not to whichever page is
        // currently shown.
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));

    }


    /**
     * 更新容器页面的导航栏标题
     *
     * @param title 要显示的标题
     */
    private void setNavBarTitle(String title) {

        // The marker title passed in the default arguments means "leave the container's title
        // alone", so the container is updated only for other titles.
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
                mStateView.showLoading();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The WebView handles the URL itself (return false) before the first page has
                // finished or when the URL is the starting one. Any other URL is opened elsewhere,
                // and the method returns true so the WebView does not navigate.
                boolean  isneedopen = false;
                if(!isPageOk || url.equals(mUrl)){
                    isneedopen = false;
                }else {
                    isneedopen = true;
                }
                if (!isneedopen) {
                    return isneedopen;
                }

                // URLs that do not start with http are handed to whatever app handles them through
                // a browsable VIEW intent; a toast reports that no app could take it.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        UIUtils.showToast("跳转失败！");
                    }
                    return isneedopen;
                } else {
                    // Expert-recommendation links open the expert analysis screen, match links
                    // open a web screen titled "对阵详情", and any other http link opens a plain web
                    // screen.
                    if (url.contains("m.sporttery.cn/wap/expert_recome.php?s=fb&expert=")) {
                        ZhuanJiaAnalysisFragment.launch(getActivity(),url);
                    } else if (url.contains("m.sporttery.cn/wap/fb/")) {
                        CPWebViewActivity.launch(getActivity(), url, "对阵详情", R.dimen.y30);
                    } else {
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y30);
                    }
                }
                return isneedopen;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // The page counts as failed when it has no title, when the title starts with one
                // of the error-page prefixes, or when the URL contains the title. In that case the
                // empty state is shown, and the script injection, isPageOk and loadFinish are all
                // skipped.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页") || title.startsWith("网页无法打开")||url.contains(title)) {
                    mStateView.showEmpty();
                    return;

                } else {

                    // A title from the arguments takes priority; the page's own title is used only
                    // when none was passed.
                    if (TextUtils.isEmpty(webTitle)) {   //如果网页无传递过来的标题，使用当前网页标题
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                }

                // Each script is first defined through a javascript: URL and then called by a
                // second load, so each definition must come before its call. The calls hide the
                // footer, the notice box and several page elements by class name.
                view.loadUrl("javascript:function hideFooter(){" +
                        "var footer = document.getElementById('footer');" +
                        "if(footer){footer.style.display='none';}" +
                        "var notice = document.getElementById('notice_box');" +
                        "if(notice){notice.style.display='none';}" +
                        "var kj = document.getElementsByClassName('tzds_game')[0];" +
                        "if(kj){kj.style.display='none';}" +
                        "}");
                view.loadUrl("javascript:hideFooter();");
                view.loadUrl("javascript:function hideFooter1(){" +
                        "var dgfff = document.getElementsByClassName('dgfff')[0];" +
                        "dgfff.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter1();");
                view.loadUrl("javascript:function hideFooter2(){" +
                        "var xgwz = document.getElementsByClassName('xgwz')[0];" +
                        "xgwz.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter2();");
                view.loadUrl("javascript:function hideFooter3(){" +
                        "var xgwz = document.getElementsByClassName('back-new')[0];" +
                        "xgwz.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter3();");
                view.loadUrl("javascript:function hideFooter4(){" +
                        "var xgwz = document.getElementsByClassName('back-old')[0];" +
                        "xgwz.style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideFooter4();");
                // Set before loadFinish, so link taps from now on go through the routing in
                // shouldOverrideUrlLoading.
                isPageOk = true;
                loadFinish(view);
                mStateView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main page shows the empty state; failed images, scripts or
                // frames are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }



    /**
     * Empty hook that runs after a page has loaded successfully and before the content state is
     * shown.
     */
    protected void loadFinish(WebView webView) {
    }


    /**
     * Downloads are not saved by the WebView; their URL is passed to an external app through a
     * browsable VIEW intent.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
