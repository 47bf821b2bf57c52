package com.mirebex.yqcaibaodian.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;

/**
 * Description:网页界面，标题栏加整页网页，不偏移页面；也打开 assets 中的本地玩法页
 */
public class WebViewActivity extends BaseActivity {

    public static final String URL = "url";
    public static final String WEB_TITLE = "webTitle";
    /**
     * Local pages are the html files under src/main/assets, named without ".html".
     */
    private static final String ASSET_PATH = "file:///android_asset/";

    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_author)
    TextView mTvTitle;
    @Bind(R.id.lay_load_fail)
    View viewLoadFail;
    @Bind(R.id.layoutReload)
    TextView mTvReload;
    @Bind(R.id.pb_loading)
    ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    WebView mWvContent;

    private String mUrl;
    private String webTitle;

    /**
     * An empty title shows the page's own title once it has loaded.
     */
    public static void launch(Activity from, String url, String title) {
        Intent intent = new Intent(from, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(WEB_TITLE, title);
        from.startActivity(intent);
    }

    /**
     * 打开本地玩法页，如 "wf_ssq" 打开 assets/wf_ssq.html，标题取页面标题
     */
    public static void launchLocalHtml(Activity from, String name) {
        launch(from, ASSET_PATH + name + ".html", null);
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
    public void initData() {
        findViewById(R.id.iv_avatar).setVisibility(View.GONE);
        findViewById(R.id.iv_detail).setVisibility(View.GONE);
        webTitle = getIntent().getStringExtra(WEB_TITLE);
        mTvTitle.setText(webTitle);

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        mWvContent.getSettings().setAllowFileAccess(true);

        mUrl = getIntent().getStringExtra(URL);
        mWvContent.loadUrl(mUrl);
        // 重新加载打开时的页面
        mTvReload.setOnClickListener(v -> {
            viewLoadFail.setVisibility(View.GONE);
            mWvContent.loadUrl(mUrl);
        });
    }

    @Override
    public void initListener() {
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPbLoading.setVisibility(View.GONE);
                String title = view.getTitle();
                // A null or error title means the page did not load: show the reload view.
                if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
                        || title.startsWith("网页无法打开")) {
                    viewLoadFail.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(webTitle)) {
                    mTvTitle.setText(title);
                }
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mPbLoading.setProgress(newProgress);
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
