/*
 * Shows a web page in a WebView inside a container activity, with its URL, title and a top-offset
 * dimension passed in the fragment arguments. launch or the one-argument constructor fills those
 * arguments, and loadData reads them, picks the title display, configures the WebView and starts
 * loading. The clients set in initListener show a progress dialog when a page starts. When it
 * finishes they show either the empty state or the content after injecting scripts that hide page
 * elements, and they release the network-image block at full progress. Downloads are passed to
 * another app through an ACTION_VIEW intent.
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
import com.mirebex.yqcaibaodian.utils.DialogUtils;

@SuppressLint("ValidFragment")
public class DQDNewsDetailFragment extends BaseFragment {

    /**
     * These fields are filled by the generated ViewBinder and are null before bind and after
     * unbind.
     */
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
     * Read from the arguments in loadData and reused by the reload view to load the same page
     * again.
     */
    private String mUrl;

    /**
     * Argument keys; loadData reads back all three.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    private String webTitle;
    boolean isRedirect = false;
    boolean isPageOk = false;

    /**
     * A public no-argument constructor is what the framework uses to recreate the fragment, so
     * state must come from arguments.
     */
    public DQDNewsDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Sets a marker title string that setNavBarTitle checks to skip nav-bar updates, and the y26
     * dimension used for the WebView's negative top margin.
     */
    @SuppressLint("ValidFragment")
    public DQDNewsDetailFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y26);
        setArguments(bundle);
    }

    /**
     * @param title   如果是空，默认为本地网页加载，通过webview 设置。
     */
    public static void launch(Activity from, String loadUrl, String title) {
        // launch uses the y32 dimension for the top offset, unlike the y26 in the one-argument
        // constructor.
        Bundle bundle = new Bundle();
        bundle.putString(URL, loadUrl);
        //本地标题
        bundle.putString(WEB_TITLE, title);
        bundle.putInt(DIMEN_ID, R.dimen.y32);

        // An empty title opens a container without a title bar; any other title uses the default
        // container.
        if (TextUtils.isEmpty(title)) {
            //自定义
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(from, DQDNewsDetailFragment.class, bundle);
        } else {
            FragmentContainerActivity.getInstance().launch(from, DQDNewsDetailFragment.class, bundle);
        }
    }


    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; this fragment drives everything from WebView callbacks.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        webTitle = getArguments().getString(WEB_TITLE);
        // With an empty title the in-layout bar is shown and starts blank, and onPageFinished
        // later fills it from the page's own title; otherwise the bar is hidden and the title goes
        // to the activity's nav bar.
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        try {
            // The top margin is the negative of the argument dimension, e.g. a dimension resolving
            // to 40.7px gives a margin of -40 after the int cast. If DIMEN_ID is absent,
            // getDimension(0) throws and the catch leaves the existing layout params.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");                // 设置字符编码
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);       // 设置缓存模式
        mWvContent.getSettings().setSupportMultipleWindows(false);                  // 设置多窗口
        mWvContent.getSettings().setUseWideViewPort(true);                          // 使用宽视口
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);                    //支持DOM Storage
        mWvContent.getSettings().setSupportZoom(false); //不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); //是否出现缩放工具
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // This is the same settings object as above, so later calls replace earlier ones;
        // LOAD_NO_CACHE set above ends up as LOAD_DEFAULT.
        final WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);//DOM Storage

        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);//减少WebView的缓存文件
        // Without an attached activity no app cache path is set, although the app cache is still
        // enabled below.
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();//获取应用程序的Cache缓存
            webseting.setAppCachePath(appCacheDir);//设置缓存路径
        }

        webseting.setAllowFileAccess(true);//允许访问文件
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            // https pages may load http sub-resources.
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //先阻止加载网络图片，页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // On API levels below 19 images stay off until onProgressChanged reaches 100 and turns
        // them on.
        if (Build.VERSION.SDK_INT >= 19) {// 4.4
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The download listener and settings are in place before the first load starts.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();

        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWvContent.loadUrl(mUrl);
            }
        });
    }

    private void setNavBarTitle(String title) {
        // Compares the stored webTitle, not the argument, so pages opened through the one-argument
        // constructor never change the nav bar, whatever title they have. The call is also dropped
        // when the host is not a FragmentContainerActivity.
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (this.getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) this.getActivity()).setNavBarTitle(title);
            }
        }
    }

    @Override
    public void initListener() {
        // JavaScript is enabled again here, so callers that only run initListener still get script
        // support for the injected scripts.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //显示进等待Dialog
                DialogUtils.showProgressDialog(getActivity(), "请稍后...");
                //超时后默认取消Dialog
                DialogUtils.shutDownProgressDialog(5000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //取消显示等待的Dialog
                DialogUtils.hideProgressDialog();
                DialogUtils.hideProgressDialog();
                // A title starting with the fixed three-character prefix and at least five
                // characters long loses its first five characters. A title exactly five characters
                // long becomes "", and url.contains("") is then true, so the page counts as failed
                // below.
                String title = view.getTitle();
                if (title != null && title.startsWith("懂球帝") && title.length() >= 5) {
                    title = title.substring(5);
                }
                // The page is treated as failed for a null title, one of the listed error-page
                // titles, a title that appears inside the URL, or the SSL handshake message.
                if (title == null || title.startsWith("系统发生错误")
                        || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开") || url.contains(title) || title.contains("525: SSL handshake failed")) {
                    mStateView.showEmpty();
                } else {
                    // An empty launch title lets the page's own title be shown; otherwise the
                    // title given at launch wins over the page's.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // 隐藏页面中的页脚和打开 App 的入口
                    view.loadUrl("javascript:function hideFooter(){document.getElementById('j-foot-close').click();}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter(){var vs = document.getElementById('app').getElementsByTagName('div');vs[vs.length-1].style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");

                    // Hides the first element with both classes slide-hao and swiperWrap; it
                    // throws if none exists.
                    view.loadUrl("javascript:function hideFooter(){document.getElementsByClassName('slide-hao swiperWrap')[0].style.display='none';}");
                    view.loadUrl("javascript:hideFooter();");
                    // Hides every link whose text contains the given app-opening phrase.
                    view.loadUrl("javascript:function hideFooter(){var vs = document.getElementsByTagName('a');" +
                            "for(var i=0;i<vs.length;i++){" +
                            "if(vs[i].innerText.indexOf('打开懂球帝') != -1){vs[i].style.display='none'" +
                            "}" +
                            "}" +
                            "}");
                    view.loadUrl("javascript:hideFooter();");

                    view.loadUrl("javascript:function hideFooter(){aaaaaaaa}");
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter(){aaaaaaaa}");
                    view.loadUrl("javascript:hideFooter();");
                    // The subclass hook runs before the content is shown.
                    loadFinish(view);
                    mStateView.showContent();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only called on API 23 and up, and here it only dismisses the
                // dialog without changing the state view.
                super.onReceivedError(view, request, error);
                DialogUtils.hideProgressDialog();
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At full progress the image block set in loadData is lifted, so network images
                // load after the page text.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                    mWvContent.getSettings().setLoadsImagesAutomatically(true);

                }
            }
        });
    }

    /**
     * Empty hook that subclasses can override to act on the finished WebView.
     */
    protected void loadFinish(WebView webView) {
    }

    public void overrideUrlLoading(WebView view, String url) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * The URL is handed to whatever app handles ACTION_VIEW; the MIME type, length and headers are
     * not used. If no app matches, the exception is caught and nothing happens.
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
