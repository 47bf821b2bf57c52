/*
 * Shows a web page in a WebView inside a fragment hosted by FragmentContainerActivity. launch
 * packs the URL, a fixed title and a dimension id into the arguments. loadData reads those
 * arguments, sets the title, pulls the WebView up by that dimension, configures the settings and
 * loads the URL, then initListener installs the clients. When the first page finishes with an
 * accepted title, isPageOk is set and later navigation away from mUrl is intercepted. Every
 * accepted page also gets script that hides page elements, and loadFinish and overrideUrlLoading
 * are empty hooks for subclasses.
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
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class SjbScb2018DetailFragment extends BaseFragment {
    /**
     * Argument keys written by launch and read back in loadData.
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
	@Bind(R.id.pb_loading) ProgressBar mPbLoading;
    @Bind(R.id.wv_content)
    protected WebView mWvContent;
    boolean isRedirect = false;
    /**
     * Stays false until onPageFinished accepts a page title, and shouldOverrideUrlLoading only
     * intercepts links once it is true.
     */
    boolean isPageOk = false;
    private String mUrl;
	private String webTitle;

	/**
	 * The title is always the fixed match-detail string and DIMEN_ID is always R.dimen.x1, which
	 * loadData uses as the WebView's negative top margin.
	 */
	public static void launch(Activity from, String url) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putString(WEB_TITLE, "赛事详情");
		bundle.putInt(DIMEN_ID, R.dimen.x1);
        FragmentContainerActivity.getInstance().launch(from, SjbScb2018DetailFragment.class, bundle);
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
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void loadData() {
		mIvAvatar.setVisibility(View.GONE);
		mIvDetail.setVisibility(View.GONE);
		mPbLoading.setVisibility(View.GONE);
		// With no title argument the in-layout title bar is shown and later filled from the page
		// title. With a title, the bar is hidden and the host's nav bar shows it instead.
		webTitle = getArguments().getString(WEB_TITLE);
		if (TextUtils.isEmpty(webTitle)) {
			viewTitleBar.setVisibility(View.VISIBLE);
			mTvTitle.setText(webTitle);
		} else {
			viewTitleBar.setVisibility(View.GONE);
			setNavBarTitle(webTitle);
		}
		try{
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1, -1);
			// The dimension becomes a negative top margin that pulls the page up; for example,
			// 48px gives a margin of -48, so the top 48px of the page sit above the view. If the
			// lookup throws, for example because the default id 0 is used, the exception is
			// ignored and the layout's own params stay.
			layoutParam.setMargins(0, (int) (0-getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
			mWvContent.setLayoutParams(layoutParam);
		}catch (Exception e){}

		mWvContent.getSettings().setJavaScriptEnabled(true);
		mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置默认编码方式
		mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // 不使用缓存
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不支持多窗口，新窗口链接在当前页面打开
        mWvContent.getSettings().setSupportMultipleWindows(false);
        // 设置宽视图
        mWvContent.getSettings().setUseWideViewPort(true);
        // 支持启动插件
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWvContent.getSettings().setDomStorageEnabled(true);

		mWvContent.getSettings().setSupportZoom(false);
        // WebView 设置缩放

		mWvContent.getSettings().setBuiltInZoomControls(false);
        // 设置加载布局
        WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
		mWvContent.getSettings().setLayoutAlgorithm(layoutAlgorithm);
		mWvContent.getSettings().setLoadWithOverviewMode(true);

        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        if (getActivity() != null) {
			String appCachePath = getActivity().getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCachePath);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        // This later call replaces the LOAD_NO_CACHE mode set above, so pages load with the
        // default cache behaviour.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 允许混合内容
		if (Build.VERSION.SDK_INT > 19) {
			mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
        // 不阻止网络图片加载
		mWvContent.getSettings().setBlockNetworkImage(false);
		mWvContent.requestFocusFromTouch();
		// Below API 19, image loading starts off and onPageFinished turns it on, so images load
		// only after the page text.
		if (Build.VERSION.SDK_INT >= 19) {
			mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
			mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
		mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
		mUrl = getArguments().getString(URL);
		mWvContent.loadUrl(mUrl);
		initListener();
		// Reload always goes back to the URL from the arguments, not to the page currently shown.
		mTvReload.setOnClickListener(v -> {
			mWvContent.loadUrl(mUrl);
		});
    }

	private void setNavBarTitle(String title) {
		// The skip check compares the webTitle field, not the title passed in, so a page title is
		// also dropped whenever webTitle holds that marker string. The nav bar only changes when
		// the host is a FragmentContainerActivity.
		if(!("NewCPWebViewMyFragment").equals(webTitle)&&getActivity() instanceof FragmentContainerActivity)
		((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the WebView; the URL is handed to any app that can view
            // it, with a toast when none exists.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UIUtils.showToast("跳转失败！");
            }
        }
    }

    /**
     * 设置监听
     */
    @Override
    public void initListener() {

        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
		mWvContent.setWebViewClient(new WebViewClient() {
            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mStateView.showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Only navigation to exactly mUrl, or before the page has loaded, stays in the
				// WebView. Other schemes go to an external app, and http(s) links go to
				// overrideUrlLoading, which does nothing here, so such links are swallowed unless
				// a subclass overrides it.
				if (isPageOk && !url.equals(mUrl)) {
                    // The "http" prefix also matches "https", so every http or https URL reaches
                    // the else branch.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        Intent in;
                        try {
                            in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The BROWSABLE category limits the match to activities that accept
                            // links opened from a browser.
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            in.setComponent(null);
                            in.setSelector(null);
                            startActivity(in);
                        } catch (Exception e) {
                            UIUtils.showToast("跳转失败！");
                        }

					} else {
                        overrideUrlLoading(view, url);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This enables images that were held back by the pre-API-19 setting in loadData.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                String title = view.getTitle();
                if (title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title
						.startsWith("网页无法打开") && !url.contains(title)&&!title.contains("525: SSL handshake failed")) {
					// An empty webTitle lets the page's own title fill both the title view and the
					// nav bar; otherwise the argument title wins.
					if (TextUtils.isEmpty(webTitle)) {
						mTvTitle.setText(title);
						setNavBarTitle(title);
                    } else {
						mTvTitle.setText(webTitle);
                        setNavBarTitle(webTitle);
                    }
				// Each function is defined and then called in its own loadUrl, so one missing
				// element only stops that function. Inside hideFooter, a missing footer or
				// notice_box is skipped.
				view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
				view.loadUrl("javascript:hideFooter();");
				view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
				view.loadUrl("javascript:hideFooter1();");
				view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
				view.loadUrl("javascript:hideFooter2();");
				view.loadUrl("javascript:function hideFooter5(){var vvv = document.getElementById('live_link'); vvv.style.display='none';}");
				view.loadUrl("javascript:hideFooter5();");
				view.loadUrl("javascript:function hideFooter6(){document.getElementById('match_nav').style.display='none';}");
				view.loadUrl("javascript:hideFooter6();");
				view.loadUrl("javascript:function hideFooter7(){document.getElementsByClassName('swiper-slide slides swiper-slide-active')[0].click();}");
				view.loadUrl("javascript:hideFooter7();");
				view.loadUrl("javascript:function hideFooter8(){document.getElementsByClassName('fixed_score_box')[0].getElementsByTagName('a')[0].innerHTML='';}");
				view.loadUrl("javascript:hideFooter8();");
				view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
				view.loadUrl("javascript:hideFooter3();");
				view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
				view.loadUrl("javascript:hideFooter4();");


				// The flag is set only after the hiding script has been queued, so link
				// interception starts after the first accepted page.
				isPageOk = true;
				loadFinish(view);
				mStateView.showContent();
			} else {
				  mStateView.showEmpty();
			  }
            }

            @Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This fires for subresource failures too; only a main-frame failure replaces the
                // page with the empty state.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }
        });

		mWvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }

        });

    }

    /**
     * Runs after a page passes the title check and before the content state is shown.
     */
    protected void loadFinish(WebView webView) {

    }

    public void overrideUrlLoading(WebView view, String url) {

    }

    @OnClick({ R.id.iv_back })
    public void onViewClicked() {
        // Closes the whole host activity rather than popping this fragment.
        getActivity().finish();
    }
}
