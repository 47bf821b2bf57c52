/*
 * Shows a web page in a WebView inside a fragment and handles the links that lead away from it.
 * The URL, a title and a dimension resource id arrive in the arguments Bundle, which is built by
 * the String constructor or by launch; launch opens the fragment in a FragmentContainerActivity.
 * loadData reads these values, sets up the title bar, moves the WebView up by a negative top
 * margin, configures its settings and starts loading. initListener then attaches the clients that
 * switch between the loading, content and empty states. After a page has finished with a usable
 * title, links other than the starting URL open in CPWebViewActivity or in an outside app.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.mirebex.yqcaibaodian.ui.common.OverrideUrlLoadingListener;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class M7NewsFragment extends BaseFragment {
    /**
     * Argument keys that loadData reads back: the page URL, a title, and the id of a dimension
     * resource used as the WebView's top offset.
     */
    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    public static final String DIMEN_ID = "dimenId";
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;//头像
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;//详情
    @Bind(R.id.tv_author)
    TextView mTvTitle;//作者名字
    @Bind(R.id.lay_title_bar)
    protected View viewTitleBar;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;

    boolean isRedirect = false;
    /**
     * Only onPageFinished sets this, to true, when a page loads with a usable title, and this
     * class never sets it back to false; until then shouldOverrideUrlLoading lets every link load
     * here.
     */
    boolean isPageOk = false;

    public M7NewsFragment() {
    }

    /**
     * Stores the fixed title "NewCPWebViewMyFragment", which setNavBarTitle treats as a marker and
     * then leaves the container's title alone; the top offset is the y28 dimension.
     */
    public M7NewsFragment(String urlStr) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, urlStr);
        bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        bundle.putInt(DIMEN_ID, R.dimen.y28);
        setArguments(bundle);
    }

    /**
     * A null or empty webTitle picks the container with no title bar, and any other title opens
     * the default container. The listener is stored in the bundle as a Serializable.
     */
    public static void launch(Activity activity, String urlStr, String webTitle, int dimenId,
                              OverrideUrlLoadingListener overrideUrlLoadingListener) {
        Bundle bundle=new Bundle();
        bundle.putString(URL, urlStr);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        bundle.putSerializable("overrideUrlLoadingListener", overrideUrlLoadingListener);
        if(TextUtils.isEmpty(webTitle))
            FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).launch(activity,
                    M7NewsFragment.class, bundle);
        else
            FragmentContainerActivity.getInstance().launch(activity,  M7NewsFragment.class, bundle);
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
    @TargetApi(21)
    protected void loadData() {
        mIvAvatar.setVisibility(View.GONE);
        mIvDetail.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.GONE);
        // With an empty title, the fragment's own title bar stays visible and onPageFinished later
        // fills it from the page. With a title, the bar is hidden and the title goes to the
        // container through setNavBarTitle.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            viewTitleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }

        // Moves the WebView up by the dimension named in the arguments: a 28 px dimension gives a
        // top margin of -28. If DIMEN_ID is missing, getInt returns 0 and getDimension(0) throws,
        // so the catch leaves the layout unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0,  (int) (0f -
                            getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))),
                    0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);//支持javascript
        // 去掉滚动条
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);//不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false); // 不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false); // 不启用内置缩放装置
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // These calls change the same WebSettings object as the calls above, so LOAD_DEFAULT here
        // replaces the earlier LOAD_NO_CACHE. The app cache is limited to 8 MiB and kept in the
        // app-private "cache" directory, whose path is set only while an activity is attached.
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", 0).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 图片在页面加载完成后再放开
        mWvContent.getSettings().setBlockNetworkImage(true);
        mWvContent.requestFocusFromTouch();

        // Before API 19, automatic image loading starts off and onPageFinished turns it on. The
        // network image block set above holds back network images until progress reaches 100.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        mWvContent.setDownloadListener(new M7NewsFragment.MyWebViewDownLoadListener());

        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }

    private String webTitle;

    /**
     * Changes the nav bar title only when the fragment sits in a FragmentContainerActivity and the
     * argument title is not the constructor's marker; in every other case it does nothing.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle)) {
            if (getActivity() instanceof FragmentContainerActivity) {
                ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
            }
        }
    }

    private String mUrl;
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
                boolean result = false;
                // The starting URL, and any URL before the page has loaded, loads in this WebView.
                // Any other http link opens in a new activity, and returning true keeps this page
                // where it is.
                if (!isPageOk || url.equals(mUrl)) {
                    result = false;
                } else {
                    // http and https links first call the overrideUrlLoading hook and then open in
                    // a new CPWebViewActivity with the y28 offset.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        overrideUrlLoading(view, url);
                        CPWebViewActivity.launch(getActivity(), url, R.dimen.y28);
                    } else {//非http开头的网址交给浏览器去处理;
                        // Other schemes go to whatever app the system resolves for a BROWSABLE
                        // ACTION_VIEW Intent. Component and selector are cleared so that the
                        // system alone picks the app, and if the start fails a toast is shown.
                        try {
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
            public void onPageFinished(WebView view, final String url) {
                // Turns on the image loading that loadData left off before API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                final String title = view.getTitle();
                //解决标题显示 系统发生错误  或者找不到网页
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !url.contains(title) && !title.contains("525: SSL handshake failed")) {
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                        setNavBarTitle(title);
                    } else {
                        mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
                    // From now on, links leave this page. The loadFinish hook runs before the
                    // content is shown.
                    isPageOk = true;
                    loadFinish(view);
                    mStateView.showContent();
                } else {
                    mStateView.showEmpty();
                }


            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only an error on the main frame switches to the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Lifts the network image block set in loadData once loading reaches 100 percent.
                if (newProgress == 100) {
                    mWvContent.getSettings().setBlockNetworkImage(false);
                }
            }
        });


    }

    /**
     * An empty hook, called after each page that finishes with a usable title, for subclasses to
     * override.
     */
    protected void loadFinish(WebView webView) {

    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();

    }


    /**
     * Hands each download the WebView starts to another app as an ACTION_VIEW Intent on the
     * download URL, the same way as non-http links. A toast is shown when the start fails.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (Exception e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    /**
     * An empty hook, run just before an http or https link opens in CPWebViewActivity, for
     * subclasses to override.
     */
    public void overrideUrlLoading(WebView view, String url) {
    }

}
