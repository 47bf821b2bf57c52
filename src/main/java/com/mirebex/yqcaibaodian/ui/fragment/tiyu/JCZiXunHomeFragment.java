/*
 * Builds a football news screen around a WebView. loadData reads the argument bundle, configures
 * the WebView, loads mUrl and then calls initListener. The WebViewClient that initListener
 * installs moves the inherited mStateView from loading to content or empty, and sets isPageOk
 * after the first page that finishes with a usable title. Until that flag is set, every navigation
 * loads in place; afterwards shouldOverrideUrlLoading sends other links to native screens, other
 * activities or outside apps. launch and the no-argument constructor fill the same three bundle
 * keys and differ only in the title.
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
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

/**
 * Shows the football news page in a WebView. Its start URL, and any redirect before the page has
 * loaded, load in place; every other link goes to a native screen or an outside app. After each
 * load it hides parts of the page with injected scripts.
 */
@SuppressLint("ValidFragment")
public class JCZiXunHomeFragment extends BaseFragment {
	/**
	 * Bundle keys shared by the constructor, launch and loadData; loadData reads URL and
	 * WEB_TITLE.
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
	@Bind(R.id.pb_loading)
	ProgressBar mPbLoading;
	@Bind(R.id.wv_content)
	protected WebView mWvContent;
	private String mUrl;

	boolean isRedirect = false;
	/**
	 * Set only at the end of an onPageFinished that passes the title checks, and never cleared in
	 * this class, so once the first page shows it stays true for this instance.
	 */
	boolean isPageOk = false;
	private String webTitle;

	/**
	 * Default arguments let the fragment be created without launch. The title is a marker value:
	 * setNavBarTitle ignores it, and because it is not empty loadData hides the in-page title bar.
	 */
	public JCZiXunHomeFragment() {
		Bundle bundle = new Bundle();
		bundle.putString(URL, "http://www.sporttery.cn/wap/fb/");
		bundle.putString(WEB_TITLE, "NewCPWebViewMyFragment");
		bundle.putInt(DIMEN_ID, R.dimen.y1);
		setArguments(bundle);
	}

	/**
	 * Builds a bundle with the same URL but a visible title, and passes it with this class to
	 * FragmentContainerActivity to open.
	 */
	public static void launch(Activity from) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, "http://www.sporttery.cn/wap/fb/");
		bundle.putString(WEB_TITLE, "资讯");
		bundle.putInt(DIMEN_ID, R.dimen.y1);
		FragmentContainerActivity.getInstance().launch(from, JCZiXunHomeFragment.class, bundle);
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
		// An empty title shows the in-page title bar and leaves its text empty until
		// onPageFinished fills it from the page. A given title hides that bar and goes to the
		// host's nav bar instead.
		if (TextUtils.isEmpty(webTitle)) {
			viewTitleBar.setVisibility(View.VISIBLE);
			mTvTitle.setText(webTitle);
		} else {
			viewTitleBar.setVisibility(View.GONE);
			setNavBarTitle(webTitle);
		}

		mWvContent.getSettings().setJavaScriptEnabled(true);
		mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
		// This cache mode is replaced by LOAD_DEFAULT further down; the last setCacheMode call is
		// the one in effect.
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
		webseting.setAppCacheMaxSize(8 * 1024 * 1024);
		if (getActivity() != null) {
			String appCachePath = getActivity().getApplicationContext()
					.getDir("cache", Context.MODE_PRIVATE).getPath();
			webseting.setAppCachePath(appCachePath);
		}
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		int sdk = Build.VERSION.SDK_INT;
		if (sdk > 19) {// 表示4.4版本
			mWvContent.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		mWvContent.getSettings().setBlockNetworkImage(false);
		mWvContent.requestFocusFromTouch();
		// Below API 19, images start off disabled and onPageFinished turns them on, so text lays
		// out before images load. From API 19 up, images load at once.
		if (sdk >= 19) {
			// 第一种方式：如果是Android4.4以上系统使用此方法
			mWvContent.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWvContent.getSettings().setLoadsImagesAutomatically(false);
		}
		//web 带有文件下载做监听
		mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
		// Apart from redirects before the page has loaded, mUrl is the only URL the
		// WebViewClient lets load in place. The reload button always returns to it, not to the
		// current page.
		mUrl = getArguments().getString(URL);
		mWvContent.loadUrl(mUrl);
		initListener();
		mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
	}

	private void setNavBarTitle(String title) {
		// Skips the marker title set by the no-argument constructor, and does nothing unless the
		// host is a FragmentContainerActivity.
		if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity) {
			((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
		}
	}

	@Override
	public void initListener() {
		mWvContent.getSettings().setJavaScriptEnabled(true);

		mWvContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap
					favicon) {

				// Each page start puts the state view into loading. In this class only
				// onPageFinished or a main-frame error moves it out of that state.
				mStateView.showLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView on its current page; mUrl itself, and any URL
				// before the page has loaded, returns false and loads here.
				boolean isHandled = false;
				if (isPageOk && !url.equals(mUrl)) {
					if (!url.startsWith("http") && !url.startsWith("https")) {
						/**
						 * 实现跳转系统浏览器
						 */
						try {
							Intent in = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							// BROWSABLE limits the match to activities that accept links from a
							// browser. The component and selector are cleared so that only this
							// category-filtered resolution picks the target.
							in.addCategory(Intent.CATEGORY_BROWSABLE);
							in.setComponent(null);
							in.setSelector(null);
							startActivity(in);
						} catch (Exception e) {
							UIUtils.showToast("跳转失败！");
						}
					} else {
						// The checks run in order, so an expert-recommend URL with sid=2 opens the
						// analysis screen even if it also contains 'list'. Any http URL that
						// matches neither check opens in CPWebViewActivity.
						if (url.contains("sporttery.cn/wap/expert_recommend.html?sid=2")) {
							FootballAnalysisFragment.launch(getActivity());
						} else if (url.contains("list")) {
							JCNewsListFragment.launch(getActivity(), url,"");
						} else {
							CPWebViewActivity.launch(getActivity(), url, R.dimen.y60);
						}
					}
					isHandled = true;
				}
				return isHandled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!view.getSettings().getLoadsImagesAutomatically()) {
					view.getSettings().setLoadsImagesAutomatically(true);
				}
				String title = view.getTitle();
				// These early returns skip the scripts and leave isPageOk unset, so links on an
				// error page or an untitled page still load in place.
				if (title == null || title.startsWith("系统发生错误") || title.startsWith("找不到网页")
						|| title.startsWith("网页无法打开")) {
					mStateView.showEmpty();
					return;
				}
				if (url.contains(title)) {
					mStateView.showEmpty();
					return;
				}
				// Keeps only the text before the first dash: 'News - Site' becomes 'News ',
				// trailing space included.
				if (title.contains("-")) {
					title = title.substring(0, title.indexOf("-"));
				}
				// A supplied webTitle always wins over the page title, so the bar text stays fixed
				// from page to page.
				if (TextUtils.isEmpty(webTitle)) {
					mTvTitle.setText(title);
					setNavBarTitle(title);
				} else {
					mTvTitle.setText(webTitle);
					setNavBarTitle(webTitle);
				}

				// 清楚footer
				view.loadUrl("javascript:function hideFooter(){var " +
						"footer" +
						" = document." +
						"getElementById('footer');if(footer){footer.style.display='none';}var notice = document" +
						".getElementById('notice_box');if(notice){notice.style.display='none';}var kj = document" +
						".getElementsByClassName('tzds_game')[0];kj.style.display='none';}");
				// Each script is defined and run by its own loadUrl call. A missing element makes
				// a function throw at its first null access, which stops that function only;
				// hideFooter checks 'footer' and the notice box first.
				view.loadUrl("javascript:hideFooter();");

				// 清楚底部活动
				view.loadUrl(
						"javascript:function hideFooter1(){var " +
								"dgfff = document.getElementsByClassName('dgfff')[0];" +
								"dgfff.style.display='none';}");
				view.loadUrl("javascript:hideFooter1();");

				// 清楚相关问题
				view.loadUrl("javascript:function hideFooter2(){var " +
						"xgwz = document.getElementsByClassName('xgwz')[0];xgwz.style." +
						"display='none';}");
				view.loadUrl("javascript:hideFooter2();");

				// 清楚top栏
				view.loadUrl("javascript:function hideFooter3()" +
						"{var vvv = document.getElementsByClassName('top')[0]; vvv" +
						".style.display='none';}");
				view.loadUrl("javascript:hideFooter3();");

				// 清楚footer
				view.loadUrl("javascript:function hideFooter4()" +
						"{var vvv = document.getElementsByClassName('footer')[0]; vvv" +
						".style.display='none';}");
				view.loadUrl("javascript:hideFooter4();");

				// 清楚top栏
				view.loadUrl("javascript:function hideFooter5()" +
						"{var vvv = document.getElementById('headerTr'); vvv" +
						".style.display='none';}");
				view.loadUrl("javascript:hideFooter5();");

				// 清楚header
				view.loadUrl("javascript:function hideFooter6()" +
						"{var vvv = document.getElementsByClassName('header')[0]; vvv" +
						".style.display='none';}");
				view.loadUrl("javascript:hideFooter6();");

				// 清除合买
				view.loadUrl("javascript:function hideFooter7()" +
						"{var vvv = document.getElementsByClassName('tab-zl')[0]; vvv" +
						".style.display='none';}");
				view.loadUrl("javascript:hideFooter7();");

				// 清楚top栏
				view.loadUrl("javascript:function hideFooter8()" +
						"{var vvv = document.getElementsByClassName('qd')[0]; vvv" +
						".style.display='none';}");
				view.loadUrl("javascript:hideFooter8();");

				//清除底部空白
				view.loadUrl("javascript:function hideFooter9()" +
						"{var vs = document.getElementsByClassName" +
						"('blank');vs[vs" +
						".length-1].style.display='none';}");
				// Hides only the last element with class 'blank', not every one.
				view.loadUrl("javascript:hideFooter9();");

				//清除标签
				view.loadUrl("javascript:function hideFooter10(){var vvv = document" +
						".getElementsByClassName('info-top')[0];var vs = vvv.getElementsByTagName" +
						"('li');for(var i=0;i<vs.length;i++){if(i%2==1){vs[i].style.display=" +
						"'none'}}}");
				// Hides the odd-indexed items (second, fourth, ...) of the first 'info-top' list;
				// hideFooterin below then hides that whole block.
				view.loadUrl("javascript:hideFooter10();");

				//清除竞彩标签
				view.loadUrl("javascript:function hideFooter11(){var vs = document" +
						".getElementsByClassName('ul-list')[0]" +
						".getElementsByTagName('a');for(var i=0;i<vs.length;i++){if(i%2==0 && " +
						"vs[i].innerHTML.indexOf('竞彩')!=-1){vs[i].innerHTML=vs[i].innerText" +
						".substring(6)}}}");
				// Among the even-indexed links (first, third, ...) of the first 'ul-list', any
				// whose HTML contains 竞彩 is replaced by its plain text from the seventh character
				// on. For example, an eight-character text keeps only its last two characters.
				view.loadUrl("javascript:hideFooter11();");

				// 清除作者文字
				view.loadUrl("javascript:function hideFooter12(){var vvv = document" +
						".getElementsByClassName('info-title')[0]" +
						".getElementsByTagName('a')[0];vvv.style.display='none';}");
				view.loadUrl("javascript:hideFooter12();");

				//清除info-top
				view.loadUrl("javascript:function hideFooterin()" +
						"{document.getElementsByClassName('info-top')[0].style.display='none';}");
				view.loadUrl("javascript:hideFooterin();");

				// Set after the scripts are queued, so from here on shouldOverrideUrlLoading
				// diverts links. loadFinish then runs before the content state is shown.
				isPageOk = true;
				loadFinish(view);
				mStateView.showContent();

			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest
					request, WebResourceError error) {
				// This overload reports failures for any request, including images and scripts,
				// and is delivered only on API 23 and above. Only a failed main-frame load
				// switches to the empty state.
				super.onReceivedError(view, request, error);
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
	 * Does nothing here; because it is protected, a subclass can override it to act on each page
	 * that finishes with a usable title.
	 */
	protected void loadFinish(WebView webView) {
	}

	//文件下载
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			// The download is not fetched in the app. The file URL goes to whatever outside app
			// handles it, through an intent built the same way as for non-http links; if no app
			// can open it, a toast shows.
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

	@OnClick(R.id.iv_back)
	public void onViewClicked() {
		// Closes the whole host activity, not just this fragment. The ViewBinder attaches it to
		// iv_back through a debounced listener.
		getActivity().finish();
	}


}
