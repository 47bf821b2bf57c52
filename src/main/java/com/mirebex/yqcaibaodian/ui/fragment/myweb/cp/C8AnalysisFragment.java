/*
 * Shows a remote page in a WebView and titles it either with a title passed at launch or with the
 * page's own title. launch and the one-argument constructor put the URL, title and a dimension id
 * into the arguments. loadData reads them, configures and loads the WebView, then calls
 * initListener to install the clients. The first finished page sets isPageOk, which decides
 * whether later link taps stay in place or open a new activity. Injected scripts hide page
 * elements, and a timer repeats them until onDestroy cancels it.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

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
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

@SuppressLint("ValidFragment")
public class C8AnalysisFragment extends BaseFragment {
	private String mUrl;
	private String webTitle;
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
     * isPageOk stays false until a page finishes with a usable title; until then every http(s)
     * navigation, including redirects, loads inside this WebView.
     */
    boolean isRedirect = false, isPageOk = false;
	/**
	 * Holds the single repeat-hiding timer so that a new page load or onDestroy can cancel the
	 * running one.
	 */
	private CountDownTimer mHideTimer;
	public static final String URL = "url";
	public static final String WEB_TITLE = "webTitle";
	public static final String DIMEN_ID = "dimenId";

	public C8AnalysisFragment() {
	}

	public C8AnalysisFragment(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		// This sentinel title keeps the title bar hidden in loadData, and setNavBarTitle checks
		// for it so that it never reaches the host's navigation bar.
		bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
		bundle.putInt(DIMEN_ID, R.dimen.y57);
		setArguments(bundle);
	}

	/**
	 * 启动当前fragment
	 *
	 * @param from
	 * @param url
	 * @param webTitle
	 */
	public static void launch(Activity from, String url, String webTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putString(WEB_TITLE, webTitle);
		bundle.putInt(DIMEN_ID, R.dimen.y57);
		// An empty title selects a container with no title bar of its own; any other title uses
		// the default container, whose navigation bar shows it.
		if (TextUtils.isEmpty(webTitle)){
			FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar).
					launch(from, C8AnalysisFragment.class, bundle);
		}else {
			FragmentContainerActivity.getInstance().launch(from, C8AnalysisFragment.class, bundle);
		}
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
		webTitle = getArguments().getString(WEB_TITLE);
			// A given title hides the fragment's own bar and goes to the host bar instead;
			// otherwise the bar keeps an empty title until onPageFinished fills it.
			if (!TextUtils.isEmpty(webTitle) ){
				viewTitleBar.setVisibility(View.GONE);
				setNavBarTitle(webTitle);
			}else{
				mTvTitle.setText(webTitle);
			}
		try {
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The negative top margin shifts the WebView up by the dimension's size. For example,
			// a dimension of 57px gives a top margin of -57. If the lookup fails, the exception is
			// swallowed and the layout params stay unchanged.
			layoutParam.setMargins(0,
					(int) (0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))),
					0, 0);
			mWvContent.setLayoutParams(layoutParam);
		} catch (Exception e) {

		}

		mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The later setCacheMode(LOAD_DEFAULT) call on the same settings object replaces this
        // mode.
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
		webseting.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCacheDir;
		if (getActivity() != null){
			appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			webseting.setAppCachePath(appCacheDir);
		}
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

		//LOLLIPOP适应
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
			//5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+(包括5.0)默认禁止)
			mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// Network images stay blocked until onProgressChanged reports 100, so text renders before
		// images are fetched.
		mWvContent.getSettings().setBlockNetworkImage(true);    //把图片加载放在最后来加载渲染
		mWvContent.requestFocusFromTouch();
		//==================适应手机
		if (Build.VERSION.SDK_INT >= 19) {
			// Below API 19, images start off disabled, and onPageFinished turns them on once the
			// first page is done.
			mWvContent.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWvContent.getSettings().setLoadsImagesAutomatically(false);
		}
        //下载监听设置
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        //点击刷新
		mTvReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWvContent.loadUrl(mUrl);
			}
		});
	}

	private void setNavBarTitle(String title){
		// The host's nav bar is updated only when the launch title is not the constructor's
		// sentinel and the host is a FragmentContainerActivity.
		if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity)
			((FragmentContainerActivity)getActivity()).setNavBarTitle(title);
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
				// Any URL without an http prefix, such as a custom scheme, is handed to an
				// external app, and the WebView is told not to load it.
				if (!url.startsWith("http") && !url.startsWith("https")) {
					try {
						Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						in.addCategory(Intent.CATEGORY_BROWSABLE);
						in.setComponent(null);
						in.setSelector(null);
                        startActivity(in);
					} catch (Exception e) {
						UIUtils.showToast("跳转失败！");
					}
				} else {
					// Before the first good page, and for the original URL at any time, the
					// WebView handles the navigation itself.
					if (!isPageOk || url.equals(mUrl)) {
						return false;
					}else {
						// After the first page, URLs containing one of these three page names load
						// in place. Any other link opens a new CPWebViewActivity. For example, a
						// URL ending in zjqs.html?id=2 stays here, while one ending in news/1.html
						// opens a new screen.
						if (url.contains("yuce.html")
								|| url.contains("zjjq.html")
								|| url.contains("zjqs.html"))
							return false;
						else
							CPWebViewActivity.launch(getActivity(), url, R.dimen.y57);
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!view.getSettings().getLoadsImagesAutomatically()) {
					view.getSettings().setLoadsImagesAutomatically(true);
				}
				String title = view.getTitle();
				// A title that starts with one of the error-page prefixes, names an SSL handshake
				// failure, or is part of the URL (the WebView's fallback when a page has no title)
				// is treated as a failed load and shows the empty state.
				if (title != null && !title.startsWith("系统发生错误") &&
						!title.startsWith("找不到网页")&&
						!title.startsWith("网页无法打开") &&
						!url.contains(title)
						&& !title.contains("525: SSL handshake failed")) {
					// This trims the title at the first marker. For example, "X走势图带连线" becomes
					// "X走势图", and "ABC-彩票网" becomes "ABC".
					if (title.contains("走势图带连线"))
						title = title.substring(0, title.indexOf("带连线"));
					else if (title.contains("-彩票")) {
						title = title.substring(0, title.indexOf("-彩票"));
					}
					if (TextUtils.isEmpty(webTitle)){
						viewTitleBar.setVisibility(View.VISIBLE);
						mTvTitle.setText(title);
					}else {
						mTvTitle.setText(webTitle);
						setNavBarTitle(webTitle);
					}
					// Each script defines a function and then calls it in order. A later
					// definition under the same name, such as hideFooter2, replaces the earlier
					// one only after that one has already run.
					view.loadUrl("javascript:function hideFooter(){var footer = document.getElementById('footer');if(footer){footer.style.display='none';}" +
							"var notice = document.getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document.getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
					view.loadUrl("javascript:hideFooter();");
					view.loadUrl("javascript:function hideFooter1(){var dgfff = document.getElementsByClassName('dgfff')[0];dgfff.style.display='none';}");
					view.loadUrl("javascript:hideFooter1();");
					view.loadUrl("javascript:function hideFooter2(){var xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style.display='none';}");
					view.loadUrl("javascript:hideFooter2();");
					view.loadUrl("javascript:function hideFooter2(){var v = document.getElementsByClassName('wzxq')[0].getElementsByTagName('p')[0];v.innerHTML=v.innerText.substring(v.innerText.indexOf('201'));}");
					view.loadUrl("javascript:hideFooter2();");
					view.loadUrl("javascript:function hideFooter3(){var xgwz = document.getElementsByClassName('back-new')[0];xgwz.style.display='none';}");
					view.loadUrl("javascript:hideFooter3();");
					view.loadUrl("javascript:function hideFooter4(){var xgwz = document.getElementsByClassName('back-old')[0];xgwz.style.display='none';}");
					view.loadUrl("javascript:hideFooter4();");
					view.loadUrl("javascript:function hideFooter4(){var vs = document.getElementsByClassName('newstime');for(var i=0;i<vs.length;i++){vs[i].getElementsByTagName('span')[0].style.display='none';}}");
					view.loadUrl("javascript:hideFooter4();");
					// A previous page's timer is cancelled first, so that consecutive page loads
					// never leave two timers injecting scripts.
					if (mHideTimer != null) {
						mHideTimer.cancel();
					}
					// For three seconds this re-runs the ad-hiding scripts about every 500 ms,
					// which catches elements the page inserts after it has finished loading.
					mHideTimer = new CountDownTimer(3000, 500) {

						@Override
						public void onTick(long millisUntilFinished) {
							view.loadUrl("javascript:function hideFooter4(){document.getElementsByClassName('GG_Box  GG_Box1 ')[0].style.display='none';}");
							view.loadUrl("javascript:hideFooter4();");
							view.loadUrl("javascript:function hideFooter5(){document.getElementsByClassName('advert-box')[0].style.display='none';}");
							view.loadUrl("javascript:hideFooter5();");
							view.loadUrl("javascript:function hideFooter6(){document.getElementsByClassName('advert-box')[1].style.display='none';}");
							view.loadUrl("javascript:hideFooter6();");
						}

						@Override
						public void onFinish() {

						}
					}.start();
					view.loadUrl("javascript:function hideFooter5(){document.getElementsByClassName('advert-box')[0].style.display='none';}");
					view.loadUrl("javascript:hideFooter5();");
					view.loadUrl("javascript:function hideFooter6(){document.getElementsByClassName('advert-box')[1].style.display='none';}");
					view.loadUrl("javascript:hideFooter6();");
					isPageOk = true;
					// loadFinish is an empty hook that subclasses can override to act on the
					// finished WebView.
					loadFinish(view);
					mStateView.showContent();
				} else {
					mStateView.showEmpty();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only main-frame errors switch to the empty state; failed images or scripts leave
				// the page as it is.
				if (request.isForMainFrame())
					mStateView.showEmpty();
			}
		});

		mWvContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 percent progress this lifts the image block set in loadData.
				if (newProgress == 100) {
					mWvContent.getSettings().setBlockNetworkImage(false);
				}
			}
		});

	}

	protected void loadFinish(WebView webView) {

	}

    //添加下载监听类
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not saved here; the URL is handed to whatever external app can view
            // it, and a toast appears if none exists.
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

	@Override
	public void onDestroy() {
		// Cancelling the timer stops its ticks from calling loadUrl on the WebView after the
		// fragment is destroyed.
		if (mHideTimer != null) {
			mHideTimer.cancel();
			mHideTimer = null;
		}
		super.onDestroy();
	}

	@OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The back button closes the whole host activity rather than going back in the WebView's
        // history.
        getActivity().finish();
    }
}
