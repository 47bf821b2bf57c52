/*
 * Shows a web page in a WebView hosted by FragmentContainerActivity, tidies the page with injected
 * scripts and sends links out of it. launch or the url constructor packs a url, a title and a
 * dimen id into the arguments. loadData reads them, sets up the title bar and the WebView, loads
 * the url and calls initListener. The WebViewClient moves the state view through loading, content
 * and empty, and sets isPageOk after the first good page; after that, shouldOverrideUrlLoading
 * routes other links elsewhere. Downloads and non-web links go to other apps through ACTION_VIEW
 * intents.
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class Lottery310Fragment extends BaseFragment {
    /**
     * These are the argument keys read in loadData. DIMEN_ID holds a dimen resource id, not a
     * pixel value.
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

    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;

    /**
     * This is the url the fragment was opened with. shouldOverrideUrlLoading compares against it,
     * and the reload button loads it again.
     */
    private String mUrl;
    /**
     * A title from the arguments. If it is empty, the page's own title is used instead. The value
     * NewCPWebViewMyFragment leaves the container's nav bar title unchanged.
     */
    private String webTitle;
    /**
     * Set once the first page whose title passes the checks in onPageFinished has loaded. It is
     * never reset to false here.
     */
    boolean isPageOk = false;

    /**
     * A null or empty title opens the container without its title bar, because the page title will
     * fill the fragment's own bar. Any other title uses the default container; for example,
     * launch(a, u, "", id) takes the NoTitleBar branch.
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId)  {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        if (TextUtils.isEmpty(webTitle)) {
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, Lottery310Fragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, Lottery310Fragment.class, bundle);
        }

    }
    public Lottery310Fragment() {
    }
    /**
     * Opens url with the sentinel title and a top offset of R.dimen.y60. The sentinel hides the
     * in-page bar in loadData but is skipped by setNavBarTitle.
     */
    public Lottery310Fragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y60);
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
        // The avatar, the detail icon and the progress bar stay hidden. Loading is shown only
        // through the state view driven from initListener.
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With no title, the fragment's own bar stays visible. With a title, that bar is hidden
        // and the title goes to the container's nav bar instead.
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Shifts the WebView up by the dimen from the arguments: a dimen of 60px gives a top
            // margin of -60, which pushes the page's top strip above the view. Without DIMEN_ID,
            // the default 0 is not a resource id, so getDimension throws and the empty catch keeps
            // the layout's own params.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8

        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false); // 不支持缩放。
        mWvContent.getSettings().setBuiltInZoomControls(false);// 不使用系统内置的缩放控制
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 单一列的WebView
        mWvContent.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024); // 设置缓冲大小，8M
        if (getActivity() != null) {
            // getDir creates this directory in the app's private storage on first use. If the
            // fragment has no activity, this step is skipped and the cache path stays unset.
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This replaces the LOAD_NO_CACHE set above, so pages load with the default cache policy,
        // backed by the app cache configured here.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);// 允许HTTPS页面加载HTTP内容
        }

        mWvContent.getSettings().setBlockNetworkImage(false); // 不阻止网络图片
        mWvContent.requestFocusFromTouch();

        // Below API 19, images load automatically only once the page has finished.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // Image loading turned off here is switched back on in onPageFinished, so on these
            // devices images appear after the text.
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());

        // The url is stored before loading, so the reload button and shouldOverrideUrlLoading both
        // compare against the same value.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // Reload always goes back to the starting url, not to whichever page the WebView showed
        // last.
        mTvReload.setOnClickListener(v -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Checks the webTitle field, not the title argument. Nothing happens when that field holds the
     * sentinel from the url constructor or when the host is some other activity.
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
        // JavaScript must be enabled for the javascript: loads in onPageFinished to run.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This runs at every page start, including those after isPageOk is set, so the
                // state view goes back to loading until onPageFinished picks content or empty.
                mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Until the first page has loaded, every url loads in place, so a redirect of the
                // url this fragment was opened with stays here. After that only that url loads in
                // place; any other link is handled here and returns true, so this WebView does not
                // navigate to it.
                boolean result = false;
                if (isPageOk && !url.equals(mUrl)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        // Web links open a new Lottery310ListFragment with a y33 offset instead of
                        // loading in this WebView.
                        Lottery310ListFragment.launch(getActivity(), url, R.dimen.y33);
                    } else {
                        try {
                            // Other schemes go to whatever app can view them; clearing the
                            // component and selector leaves matching to the action, category and
                            // data. Any failure, such as no app being found, ends in a toast.
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }
                    }

                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on where loadData turned it off for SDK below 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                // The page counts as failed if the title is null, starts with one of these error
                // texts, contains the SSL 525 text, or appears inside the url.
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !url.contains(title) && !title.contains("525: SSL handshake failed")) {
                    // Cuts the title just before 带连线, so 'X走势图带连线Y' becomes 'X走势图'.
                    if (title.contains("走势图带连线")) {
                        title = title.substring(0, title.indexOf("带连线"));
                    }
                    // An empty argument title shows the fragment's bar with the page's title.
                    // Otherwise the argument title goes to both the bar text and the nav bar.
                    if (TextUtils.isEmpty(webTitle)) {
                        viewTitleBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }

                    // Each script runs as its own javascript: load. If a missing element throws in
                    // one function, the later calls still run. A throw inside one function stops
                    // the rest of that function, though, so hideFooter checks footer and notice.
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");

                    // 去掉网页的标志
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");

                    //去掉相关文章
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");

                    // 文章第一段只保留从“201”开始的内容
                    view.loadUrl("javascript:function hideFooter2(){var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));}");
                    view.loadUrl("javascript:hideFooter2();");

                    // 去掉返回新版按钮
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");

                    // 去掉返回旧版按钮
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");

                    // 去掉底部
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByClassName('footer')[0]; vvv.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    // 去掉 wraps 区块
                    view.loadUrl("javascript:function hideFooter6(){var xgwz = document.getElementById('wraps');xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter6();");

                    // 去掉前面的【竞彩】两个字符
                    view.loadUrl("javascript:function hideFooter6(){var vs = document.getElementsByClassName('lottitle_span');" +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(vs[i].innerText.indexOf('竞彩')!=-1){" +
                            "vs[i].innerHTML=vs[i].innerText.substring(2);" +
                            "}" +
                            "}" +
                            "}");
                    view.loadUrl("javascript:hideFooter6();");
                    // From here on, shouldOverrideUrlLoading sends every link other than mUrl out
                    // of this WebView.
                    isPageOk = true;
                    // This does nothing here; a subclass can override it to act on the finished
                    // page before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                } else {//页面出错
                    // isPageOk keeps its earlier value, so a later error page does not undo
                    // routing after a good one.
                    mStateView.showEmpty();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed main document shows the empty state, which hides the page.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
    }

    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment. The ViewBinder also routes
        // iv_back clicks here.
        getActivity().finish();
    }


    /**
     * Set as the WebView's download listener in loadData.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Hands the download url to any app that can view it instead of downloading inside the
            // WebView. Only ActivityNotFoundException is caught, and it is shown as a toast.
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
}
