/*
 * Shows one web address in a WebView under a title bar, hides chosen page elements by injecting
 * scripts after each page loads, and switches mStateView between loading, empty and content.
 * launch packs the url, the title and a dimension resource id into a Bundle and opens the fragment
 * through FragmentContainerActivity; the String constructor builds the same arguments itself.
 * loadData reads those arguments, configures the WebView and starts the load, then initListener
 * installs the client whose callbacks drive mStateView and the title. mUrl is shared by the first
 * load, the reload button and the home-address check in onPageFinished.
 */
package com.mirebex.yqcaibaodian.ui.fragment;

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

@SuppressLint("ValidFragment")
public class BJSaiCheFragment extends BaseFragment {

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.iv_avatar)
    ImageView mIvAvatar;
    @Bind(R.id.iv_detail)
    ImageView mIvDetail;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_title_bar)
    View viewTitleBar;
    @Bind(R.id.wv_content)
    WebView mWvContent;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    /**
     * Set from the arguments in loadData, then reused by the reload button and the home-address
     * check in onPageFinished.
     */
    private String mUrl;


    /**
     * Leaves the arguments unset, and loadData reads getArguments, so the arguments must be
     * supplied before loadData runs.
     */
    public BJSaiCheFragment() {
    }

    /**
     * These argument keys are shared by launch, the String constructor and loadData.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String URL = "url";
    public static final String DIMEN_ID = "dimenId";

    /**
     * Title given by the caller; when it is null or empty, onPageFinished shows the page's own
     * title instead.
     */
    private String webTitle;

    /**
     * A dimenId of 0 makes getDimension in loadData throw; the catch there leaves the WebView's
     * layout params as the layout defined them.
     */
    public static void launch(Activity from, String url) {
        launch(from, url, 0);

    }

    public static void launch(Activity from, String url, int dimenId) {
        launch(from, url, null, dimenId);
    }

    /**
     * webTitle may be null here, and that has the same effect as an empty title.
     */
    public static void launch(Activity from, String url, String webTitle, int dimenId) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, webTitle);
        bundle.putInt(DIMEN_ID, dimenId);
        FragmentContainerActivity.getInstance().launch(from, BJSaiCheFragment.class, bundle);
    }


    /**
     * Gives an empty title, so the page title always fills the title bar, and uses R.dimen.y39 for
     * the upward shift.
     */
    public BJSaiCheFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y39);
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

        // The argument is read into a field because onPageFinished later checks whether it was
        // empty.
        webTitle = getArguments().getString(WEB_TITLE);
        mTvTitle.setText(webTitle);
        try {

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The negative top margin pulls the WebView up by the dimension's size: a dimension of
            // 39.0 px gives a top margin of -39. A missing or zero id throws, and the empty catch
            // then skips the shift.
            layoutParam.setMargins(0, (int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);// 控件的间距
            mWvContent.setLayoutParams(layoutParam);

        } catch (Exception e) {

        }

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The later setCacheMode(LOAD_DEFAULT) call replaces this one, so the last value set is
        // the one that applies.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//不支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(false);//不使用内置缩放
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        mWvContent.getSettings().setLoadWithOverviewMode(true);    //缩放至屏幕的大小

        WebSettings webseting = mWvContent.getSettings();

        webseting.setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, which is 8 MiB.
        webseting.setAppCacheMaxSize(1024*1024*8);
        // getDir gives a directory private to the app, and the app cache is placed there.
        String appCacheDir = getActivity().getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The mixed-content mode lets http resources load inside https pages on these versions.
        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWvContent.getSettings().setBlockNetworkImage(false);
        mWvContent.requestFocusFromTouch();
        // From API 19, images load with the page. Below that they start off, and onPageFinished
        // turns them on, so text shows before images.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }

        mWvContent.setDownloadListener(new BJSaiCheFragment.MyWebViewDownLoadListener());
        // mUrl is read before the first loadUrl so the reload button and onPageFinished see the
        // same address.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        // The reload button loads the stored address again, and the client set in initListener
        // handles its state changes.
        mTvReload.setOnClickListener(view -> {
            mWvContent.loadUrl(mUrl);
        });
    }


    /**
     * Downloads are handed to another app through ACTION_VIEW. If no app handles the URL, the
     * download is ignored.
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

    @Override
    public void initListener() {
        // JavaScript is enabled here too, because the injected javascript: URLs below depend on
        // it.
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The state view shows loading at the start of every page navigation.
                mStateView.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns on the image loading that loadData left off on versions below API 19.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();

                // A null title, or one that starts with the page's "system error" or "page not
                // found" text, shows the empty state, and no scripts are injected.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")) {
                    mStateView.showEmpty();
                } else {
                    mStateView.showContent();

                    // The page title replaces the title bar text only when the caller gave no
                    // title.
                    if (TextUtils.isEmpty(webTitle)) {
                        mTvTitle.setText(title);
                    }
                    // 注入脚本隐藏页面中的页脚、公告等元素
                    view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
                    // Each call runs after its definition. A function throws at the first element
                    // it cannot find (hideFooter skips footer and notice), so one function per
                    // element keeps a missing element from stopping the other hides.
                    view.loadUrl("javascript:hideFooter();");
                    view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
                    view.loadUrl("javascript:hideFooter1();");
                    view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter2();");
                    // This hides the first element with the class footer, while hideFooter hides
                    // the element with the id footer, so both forms are covered.
                    view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('footer')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter3();");
                    view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('pcznavc')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter4();");
                    view.loadUrl("javascript:function hideFooter5(){var xgwz = document.getElementsByClassName('news_box')[0];xgwz.style.display='none';}");
                    view.loadUrl("javascript:hideFooter5();");

                    // Declaring the same name again replaces the earlier hideFooter5, which has
                    // already run, so both take effect. This one cuts the first strong element's
                    // text at the marker: "ABC直播网XYZ" becomes "ABC". Writing innerHTML from
                    // innerText also drops any markup inside that element.
                    view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementsByTagName('strong')[0];var n = vvv.innerText.indexOf('直播网'); if(n != -1){vvv.innerHTML=vvv.innerText.substring(0,n);}}");
                    view.loadUrl("javascript:hideFooter5();");

                    // Only the home address gets its head image and nav hidden.
                    if ("https://m.pkshi.net/".equals(mUrl)) {
                        // Hides every image whose src contains mohf.jpg. The address check above
                        // is an exact string match, so the same address without the trailing
                        // slash, or with a query, is not matched.
                        view.loadUrl("javascript:function hideHeadimg(){var imgs = document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){if(imgs[i].src.indexOf('mohf.jpg')!=-1){imgs[i].style.display='none';}}}");
                        view.loadUrl("javascript:hideHeadimg();");
                        view.loadUrl("javascript:function hideHeadTitle(){var vvv = document.getElementsByClassName('pcznav')[0];vvv.style.display='none';}");
                        view.loadUrl("javascript:hideHeadTitle();");

                    }
                    // Subclasses get their hook only on the content branch, after the scripts
                    // above.
                    loadFinish(view);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only errors on the main frame switch to the empty state; failed subresources
                // such as images leave the current state as it is.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        // The progress callback does nothing, so mPbLoading stays hidden after loadData.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {


            }
        });
    }

    /**
     * Hook called after each page that reaches the content state; it does nothing here.
     */
    protected void loadFinish(WebView webView) {

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Back finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
