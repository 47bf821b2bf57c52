/*
 * Shows a web page in a WebView, taking the URL, a title and a dimension id from the argument
 * bundle, and hides parts of the loaded page by injecting JavaScript. loadData reads the
 * arguments, configures the WebView settings, loads the URL and then calls initListener, which
 * installs the page and chrome clients. The page client drives mStateView: it shows loading when a
 * page starts, empty on a main-frame error or an error-like page title, and content once the
 * hiding scripts have run. A repeating CountDownTimer started at each page start keeps reinjecting
 * hiding scripts; it lives in mHideTimer and is cancelled in onDestroy.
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
public class ZYShengXiaoYunShiDetailFragment extends BaseFragment {

    /**
     * Argument keys written by the constructor and launch and read back in loadData.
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
    private String webTitle;

    /**
     * Default arguments: a fixed sitemap URL, the sentinel title "NewCPWebViewMyFragment" that
     * setNavBarTitle refuses to forward, and the y46 dimension for the WebView's top offset.
     */
    public ZYShengXiaoYunShiDetailFragment(){
        Bundle data = new Bundle();
        data.putString(URL, "https://m.buyiju.com/site/sitemap.html");
        data.putString(WEB_TITLE, "NewCPWebViewMyFragment");
        data.putInt(DIMEN_ID, R.dimen.y46);
        setArguments(data);
    }

    /**
     * Builds a bundle with the given URL, an empty title and the y35 dimension, and opens this
     * fragment in a container activity without its own title bar. Because the title is empty,
     * loadData keeps the fragment's bar and onPageFinished fills it with the page's own title.
     */
    public static void launch(Activity from, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(WEB_TITLE, "");
        bundle.putInt(DIMEN_ID, R.dimen.y35);
        FragmentContainerActivity.getInstance(FragmentContainerActivity.FcTypeEnum.NoTitleBar)
                .launch(from, ZYShengXiaoYunShiDetailFragment.class, bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all page logic stays in this fragment.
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
        // An empty or null title keeps the fragment's bar, which onPageFinished later fills from
        // the page. A non-empty title hides that bar and pushes the title to the host activity's
        // nav bar instead.
        webTitle = getArguments().getString(WEB_TITLE);
        if (TextUtils.isEmpty(webTitle)) {
            mTvTitle.setText(webTitle);
        } else {
            viewTitleBar.setVisibility(View.GONE);
            setNavBarTitle(webTitle);
        }
        // Pulls the WebView up by a negative top margin equal to the DIMEN_ID dimension, for
        // example minus the pixel size of y35 when opened through launch. If the id is missing,
        // the default 0 makes getDimension throw Resources.NotFoundException; the empty catch then
        // leaves the layout unchanged.
        try {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, (int)(0 - getResources().getDimension(getArguments().getInt(DIMEN_ID, 0))), 0, 0);
            mWvContent.setLayoutParams(layoutParam);
        } catch (Exception e) {
        }
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // This cache mode is replaced by LOAD_DEFAULT further down, so the later value is the one
        // in effect.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setSupportMultipleWindows(false);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setSupportZoom(false);//将webview浏览器 手势缩放关闭
        //不显示webview缩放按钮
        mWvContent.getSettings().setBuiltInZoomControls(false);
        mWvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWvContent.getSettings().setLoadWithOverviewMode(true);

        // The app cache is capped at 8 MB. Its path, an app-private "cache" directory, is set only
        // while the fragment is attached to an activity.
        WebSettings webseting = mWvContent.getSettings();
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);
        if(getActivity() != null){
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webseting.setAppCachePath(appCacheDir);
        }
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT > 19) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Network images stay blocked until the chrome client sees progress reach 100, so they are
        // not fetched while the page is still loading.
        mWvContent.getSettings().setBlockNetworkImage(true);

        mWvContent.requestFocusFromTouch();
        //支持api版本 4.4
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            mWvContent.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWvContent.getSettings().setLoadsImagesAutomatically(false);
        }
        //下载事件
        mWvContent.setDownloadListener(new MyWebViewDownLoadListener());
        // The URL is kept in a field so the reload view can load the same address again.
        mUrl = getArguments().getString(URL);
        mWvContent.loadUrl(mUrl);
        initListener();
        mTvReload.setOnClickListener(view -> mWvContent.loadUrl(mUrl));
    }

    /**
     * Forwards the title only when it differs from the constructor's sentinel value and the host
     * is a FragmentContainerActivity. An instance built with the default arguments therefore never
     * changes the host's nav bar.
     */
    private void setNavBarTitle(String title) {
        if (!"NewCPWebViewMyFragment".equals(webTitle) && getActivity() instanceof FragmentContainerActivity)
            ((FragmentContainerActivity) getActivity()).setNavBarTitle(title);
    }

    boolean isRedirect = false;
    boolean isPageOk = false;
    /**
     * Timer that reinjects the hiding scripts while a page loads; it is replaced at every page
     * start and cancelled in onDestroy.
     */
    private CountDownTimer mHideTimer;


    @Override
    public void initListener() {
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The state view switches to loading for every navigation, including links
                // followed inside the page.
                mStateView.showLoading();
                // repeatedly hide page elements while the page is still loading
                if (mHideTimer != null) {
                    // Cancelling the previous timer keeps only one injection loop running when
                    // pages start in quick succession.
                    mHideTimer.cancel();
                }
                // Runs for 10 s with 500 ms ticks, about 20 rounds. Each pair first redefines the
                // global hideFooter1 and then calls it, so the definition must come before its
                // call. If a targeted element is not yet in the DOM, that call throws inside the
                // page, but the later pairs still run because each is a separate load.
                mHideTimer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long l) {
                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('jiemeng_form')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('footer_box')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('iconfont icon-home')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('nav_box_2')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        // Hides every iframe on the page, not just the first one.
                        view.loadUrl("javascript:function hideFooter1(){   var iframes = document.getElementsByTagName('iframe');for(var i=0;i<iframes.length;i++){   iframes[i].style.display='none';  } }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('list_box')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('list_box')[1].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('about_box')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('shengxiao_box')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");


                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('nav_box_2')[0].style.display='none';  }");
                        view.loadUrl("javascript:hideFooter1();");

                        // Hides every span whose text contains the given phrase.
                        view.loadUrl("javascript:function hideFooter1(){   var vs = document.getElementsByTagName('span');for(var i=0;i<vs.length;i++){ if(vs[i].innerText.indexOf('星座网')!=-1){vs[i].style.display='none';} } }");
                        view.loadUrl("javascript:hideFooter1();");

                        // Targets the first strong element inside the first show_cnt element.
                        view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('show_cnt')[0].getElementsByTagName('strong')[0].style.display='none';   }");
                        view.loadUrl("javascript:hideFooter1();");

                        view.loadUrl("javascript:function hideFooter1(){   document.getElementById('NAV2_BOX').style.display='none';}");
                        view.loadUrl("javascript:hideFooter1();");

                    }

                    // Nothing happens at the end; after 10 s, the scripts injected in
                    // onPageFinished do the remaining hiding.
                    @Override
                    public void onFinish() {
                    }
                }.start();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to this one address; every other URL goes to
                // the default handling.
                if (url != null && url.equals("https://m.meiguoshenpo.com/"))
                    return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables automatic images for the pre-19 path that started with them off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // Keeps the text before the first dash, for example "Daily Luck-Site" becomes
                // "Daily Luck".
                String title = view.getTitle();
                if (title != null && title.contains("-"))
                    title = title.substring(0, title.indexOf("-"));
                // A null title, a title starting with one of the listed error phrases, or one
                // containing the SSL handshake failure text shows the empty state. The early
                // return also skips the title update and all hiding scripts.
                if (!(title != null && !title.startsWith("系统发生错误") && !title.startsWith("找不到网页") && !title.startsWith("网页无法打开") && !title.contains("525: SSL handshake failed"))) {
                    mStateView.showEmpty();
                    return;
                }
                // Cuts the title at the given marker phrase, keeping only the part before it.
                if (title != null && title.contains("走势图带连线"))
                    title = title.substring(0, title.indexOf("带连线"));
                // With no preset title, the fragment's bar is made visible and shows the trimmed
                // page title. Otherwise the preset title is shown and also forwarded to the host.
                if (TextUtils.isEmpty(webTitle)) {
                    viewTitleBar.setVisibility(View.VISIBLE);
                    mTvTitle.setText(title);
                } else {
                    mTvTitle.setText(webTitle);
                    setNavBarTitle(webTitle);
                }

                // Each pair below hides one page element once loading has finished, using the same
                // define-then-call order as the timer.
                view.loadUrl("javascript:function hideFooter1(){    document.getElementsByTagName('header')[0].style.display='none';   }");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){    document.getElementsByClassName('sx_address f16')[0].style.display='none';   }");
                view.loadUrl("javascript:hideFooter1();");


                // Uses a fixed index into the class list, so it hides the fourth match only when
                // at least four exist.
                view.loadUrl("javascript:function hideFooter1(){  document.getElementsByClassName('xinwentt3 f16 t_left')[3].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");


                view.loadUrl("javascript:function hideFooter1(){  document.getElementsByClassName('ul_list1')[3].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");


                view.loadUrl("javascript:function hideFooter1(){  document.getElementsByClassName('sx_footer')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){  document.getElementById('btn_top').style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");


                view.loadUrl("javascript:function hideFooter1(){  var vs = document.getElementsByTagName('a');for(var i=0;i<vs.length;i++){ if(vs[i].innerText.indexOf('易明居')!=-1){vs[i].style.display='none';} } } ");
                view.loadUrl("javascript:hideFooter1();");


                view.loadUrl("javascript:function hideFooter1(){  document.getElementsByClassName('prenext lh25  f14')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");


                view.loadUrl("javascript:function hideFooter1(){  document.getElementsByClassName('style_type_842')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");


                view.loadUrl("javascript:function hideFooter1(){  document.getElementsByClassName('sx_footer')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");

                // Hides every sx_split element rather than only the first match.
                view.loadUrl("javascript:function hideFooter1(){  var vs = document.getElementsByClassName('sx_split');for(var i=0;i<vs.length;i++){  vs[i].style.display='none'; }} ");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('dede_pages')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){ document.getElementsByClassName('bazism_mainar2')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('postion xinwentt3 f16 t_left')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('xinwentt3 f16 t_left')[1].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){   document.getElementsByClassName('sx_ys')[0].style.display='none';  }");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");

                view.loadUrl("javascript:function hideFooter1(){6666666666}");
                view.loadUrl("javascript:hideFooter1();");

                // Subclasses get their hook after the scripts are queued, and only then does the
                // state view reveal the page.
                loadFinish(view);
                mStateView.showContent();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document shows the empty state; failed subresources
                // such as images or scripts are ignored.
                if (request.isForMainFrame()) {
                    mStateView.showEmpty();
                }
            }

        });
        mWvContent.setWebChromeClient(new WebChromeClient() {
                                          @Override
                                          public void onProgressChanged(WebView view, int newProgress) {
                                              // Lifts the image block set in loadData once loading
                                              // reports 100.
                                              if (newProgress == 100) {
                                                  mWvContent.getSettings().setBlockNetworkImage(false);
                                              }
                                          }
                                      }
        );
    }

    /**
     * Hook with an empty body, called after the hiding scripts in onPageFinished; subclasses can
     * override it.
     */
    protected void loadFinish(WebView webView) {
    }

    @Override
    public void onDestroy() {
        // Stopping the timer here prevents further ticks from calling loadUrl on a WebView that is
        // being destroyed.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        super.onDestroy();
    }

    /**
     * The back button closes the whole host activity, not just this fragment; the click is wired
     * by the generated binder.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        getActivity().finish();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Opens the download URL with ACTION_VIEW; if no app can handle it, the exception is
            // swallowed and nothing happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
