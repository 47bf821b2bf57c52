/*
 * Robolectric tests for WebView screens hosted in FragmentContainerActivity. They cover the URL,
 * title and top offset each launch sets, and how each WebViewClient routes links: in place, to a
 * detail screen, or to another app through ACTION_VIEW. They also cover the empty state on an
 * error title, the reload button, tabbed pages, title-bar visibility across recreation, and
 * new-window links. Most tests call a fragment's launch method on the home activity and build the
 * recorded intent with next. WebView callbacks are called directly through the shadow's clients,
 * because Robolectric's WebView records loadUrl but loads nothing and never calls them itself.
 */
package com.mirebex.yqcaibaodian;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.nukc.stateview.StateView;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.common.CPWebView500Activity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.BJSaiCheFragment;
import com.mirebex.yqcaibaodian.ui.fragment.WanFa1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.C8LotteryFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.CjcpYaoJiangFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.SDCPKaiJiangDetailFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.FengShui2DetailFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.FengShui2Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.LKNewsDetailFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.LKNewsFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.ZYShengXiaoYunShiDetailFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.ZYShengXiaoYunShiFragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.SCNewsFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.C500LotteryAeraListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.tiyu.BiFensFragment;
import com.mirebex.yqcaibaodian.ui.fragment.tiyu.ZuQiuZiLiaoKu2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import static com.mirebex.yqcaibaodian.TestServer.find;
import static com.mirebex.yqcaibaodian.TestServer.openByClassName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The area-list screen's start address. reloadLoadsTheStartUrl expects it after reload, and
     * finishPage reports it as the finished page.
     */
    private static final String AREA_LIST = "https://m.500.com/info/kaijiang/dflottery/";

    /**
     * JUnit makes a new instance per test, so each test has its own home activity and its own
     * recorded intents.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the screen that the last launch from the given activity asked for. */
    private static <A extends Activity> A next(Activity from, Class<A> type) {
        // Takes the next recorded intent in start order; a second call returns the launch after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wv_content);
    }

    private FragmentContainerActivity openAreaList() {
        C500LotteryAeraListFragment.launch(home);
        return next(home, FragmentContainerActivity.class);
    }

    /** Finishes loading the page of the screen under the given title. */
    private static void finishPage(FragmentContainerActivity screen, String title) {
        // The subclass exists only to set the title that the client's onPageFinished reads from
        // the view it is given.
        WebView page = new WebView(screen) {
            @Override
            public String getTitle() {
                return title;
            }
        };
        // Calls the screen's own client directly, as a real WebView would when a page load ends.
        shadowOf(webView(screen)).getWebViewClient().onPageFinished(page, AREA_LIST);
    }

    @Test
    public void templateScreenLoadsItsUrlTitleAndOffset() {
        ZuQiuZiLiaoKu2Fragment.launch(home);
        FragmentContainerActivity screen = next(home, FragmentContainerActivity.class);
        WebView web = webView(screen);
        assertEquals("https://m.iuliao.com/info", shadowOf(web).getLastLoadedUrl());
        assertEquals("足球资料库", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The dimension is truncated to int the same way as the margin, and the WebView is shifted
        // up by it through a negative top margin.
        int y30 = (int) screen.getResources().getDimension(R.dimen.y30);
        assertEquals(-y30, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
    }

    @Test
    public void listLinkOpensTheDetailScreen() {
        FragmentContainerActivity list = openAreaList();
        WebView web = webView(list);
        String link = "https://m.500.com/info/kaijiang/ssq/2018001.shtml";
        // Until the page has loaded, another address is a redirect and loads in place.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.500.com/info/kaijiang/dflottery/index.html"));
        finishPage(list, "地方彩开奖");
        // Once the page has finished, a link to another address is taken over (true) and starts a
        // detail screen instead of loading here.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

        Intent intent = shadowOf(list).getNextStartedActivity();
        // CPWebView500Activity is named as the class the container hosts, so the detail runs
        // inside FragmentContainerActivity.
        assertEquals(CPWebView500Activity.class.getName(), intent.getStringExtra(FragmentContainerActivity.CLASSNAME));
        FragmentContainerActivity detail = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        assertEquals(link, shadowOf(webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void otherSchemeGoesToAnOutsideApp() {
        FragmentContainerActivity list = openAreaList();
        WebView web = webView(list);
        finishPage(list, "地方彩开奖");
        // A non-http scheme is taken over: the call returns true and starts ACTION_VIEW with the
        // same Uri.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4006655500"));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:4006655500"), intent.getData());
    }

    @Test
    public void tabContainerShowsItsTabsAndPages() {
        BiFensFragment.launch(home);
        FragmentContainerActivity screen = next(home, FragmentContainerActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // This screen sets up three tabs, and index 2 is the last one.
        assertEquals(3, tabs.getTabCount());
        assertEquals("胜负彩", tabs.getTabAt(2).getText().toString());

        tabs.getTabAt(2).select();
        // Idling lets the pager follow the selected tab before its position is read.
        ShadowLooper.idleMainLooper();
        // The pager is looked up from the tab layout's parent, so it is the one paired with these
        // tabs.
        ViewPager pager = ((View) tabs.getParent()).findViewById(R.id.vp_content);
        assertEquals(2, pager.getCurrentItem());
        // getItem(2).getView() is that page fragment's own view, so the WebView read is the third
        // page's and not another page's wv_content.
        View page = ((MainTabAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals("http://nlive.159cai.com/live/zucai", shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void ruleTileOpensTheLocalRulePage() throws Exception {
        FragmentContainerActivity rules = openByClassName(WanFa1Fragment.class);
        rules.findViewById(R.id.iv_ssq).performClick();

        WebViewActivity page = next(rules, WebViewActivity.class);
        assertEquals("file:///android_asset/wf_ssq.html", shadowOf(webView(page)).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("wf_ssq.html")) {
            // The \A delimiter makes next return the whole asset as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("双色球"));
        }
    }

    @Test
    public void reloadLoadsTheStartUrl() {
        FragmentContainerActivity list = openAreaList();
        WebView web = webView(list);
        // Loading another address first means the check below only passes if reload goes back to
        // the start address rather than reloading the current page.
        web.loadUrl("https://m.500.com/info/kaijiang/ssq/");
        list.findViewById(R.id.layoutReload).performClick();
        assertEquals(AREA_LIST, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void errorTitleShowsTheEmptyState() {
        FragmentContainerActivity list = openAreaList();
        // This title, passed through onPageFinished, must make the screen show its StateView empty
        // state.
        finishPage(list, "找不到网页");
        // find returns the first StateView under the decor view, the screen's whole window.
        StateView state = find(list.getWindow().getDecorView(), StateView.class);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertTrue(hasText(state, "暂无数据"));
    }

    @Test
    public void drawDetailShowsItsTitleAndBackInTheTitleBar() {
        SDCPKaiJiangDetailFragment.launch(home, "https://m.500.com/info/kaijiang/ssq/2018001.shtml");
        FragmentContainerActivity screen = next(home, FragmentContainerActivity.class);
        // This launch keeps the title bar, so both the back icon and the title must be shown.
        assertTrue(screen.findViewById(R.id.iv_back).isShown());
        TextView title = screen.findViewById(R.id.tv_title);
        assertTrue(title.isShown());
        assertEquals("开奖详情", title.getText().toString());
    }

    @Test
    public void containerKeepsEachLaunchsTitleBarAndRebuildsItsPage() {
        // Two launches are recorded before any screen is built, and getNextStartedActivity returns
        // them in launch order.
        C8LotteryFragment.launch(home, "");
        Intent noTitleBar = shadowOf(home).getNextStartedActivity();
        SDCPKaiJiangDetailFragment.launch(home, "https://m.500.com/info/kaijiang/ssq/2018001.shtml");
        FragmentContainerActivity lottery = Robolectric.buildActivity(FragmentContainerActivity.class, noTitleBar).setup().get();
        // GONE rather than INVISIBLE: this launch takes the title bar out of the layout entirely.
        assertEquals(View.GONE, lottery.findViewById(R.id.lay_title_bar).getVisibility());

        // Turning the device builds the screen again from its saved state.
        FragmentContainerActivity detail = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().recreate().get();
        // The title is read after recreate, so it has to survive the screen being built a second
        // time.
        assertEquals("开奖详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void failedImageKeepsThePageAndADownloadNoAppOpensIsIgnored() {
        FragmentContainerActivity list = openAreaList();
        WebView web = webView(list);
        // A failed sub-resource request (isForMainFrame false, with a null error) must keep the
        // page and leave the StateView hidden.
        shadowOf(web).getWebViewClient().onReceivedError(web, imageRequest(), null);
        assertFalse(find(list.getWindow().getDecorView(), StateView.class).isShown());

        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. The download call below must neither let that escape nor close the
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web).getDownloadListener().onDownloadStart("blob:https://m.500.com/a.apk", "", "", "application/octet-stream", 1);
        assertFalse(list.isFinishing());
    }

    /** A request for an image of the page, not for the page itself. */
    private static WebResourceRequest imageRequest() {
        // Only the methods shown are implemented; the rest of WebResourceRequest keeps the
        // interface's defaults.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://m.500.com/a.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void shakeGameLoadsHttpLinksInPlaceAndHandsOthersOn() {
        CjcpYaoJiangFragment.launch(home);
        FragmentContainerActivity screen = next(home, FragmentContainerActivity.class);
        WebView web = webView(screen);
        // http and https links return false and load in the same WebView, while other schemes
        // return true and start ACTION_VIEW.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.cjcp.com.cn/yaojiang/html/dice.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals(Uri.parse("weixin://dl/business"), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void newWindowLinksOpenEachScreensOwnDetailPage() {
        // The three screens are launched and checked in turn. Each assertNewWindowOpens builds the
        // screen just launched before the next launch is recorded.
        FengShui2Fragment.launch(home, "风水");
        assertNewWindowOpens(FengShui2DetailFragment.class);
        LKNewsFragment.launch(home, "资讯");
        assertNewWindowOpens(LKNewsDetailFragment.class);
        ZYShengXiaoYunShiFragment.launch(home, "生肖运势");
        assertNewWindowOpens(ZYShengXiaoYunShiDetailFragment.class);
    }

    /** A link in a new window of the screen just launched opens the given detail page. */
    private void assertNewWindowOpens(Class<?> detailPage) {
        FragmentContainerActivity screen = next(home, FragmentContainerActivity.class);
        WebView web = webView(screen);
        // onCreateWindow hands back the new WebView by setting it on the WebViewTransport carried
        // as the message's obj, which is read back below.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // isDialog is false and isUserGesture is true. Returning true means the client created the
        // new window.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView window = transport.getWebView();
        // The new window's own client must turn its first link into a detail screen instead of
        // loading it.
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://m.example.com/a.html");

        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(detailPage.getName(), detail.getStringExtra(FragmentContainerActivity.CLASSNAME));
        // The detail address travels inside the BUNDLE extra under the key url, not as a plain
        // string extra.
        assertEquals("https://m.example.com/a.html", detail.getBundleExtra(FragmentContainerActivity.BUNDLE).getString("url"));
    }

    @Test
    public void launchKeepsTheGivenAddressAndOffset() {
        // The offset is passed as a dimension resource id and applied below as a negative top
        // margin in pixels.
        SCNewsFragment.launch(home, "http://www.scw66.com/news/newsIndex/3/1", "新闻", R.dimen.y46);
        FragmentContainerActivity news = next(home, FragmentContainerActivity.class);
        assertEquals("http://www.scw66.com/news/newsIndex/3/1", shadowOf(webView(news)).getLastLoadedUrl());
        int y46 = (int) news.getResources().getDimension(R.dimen.y46);
        assertEquals(-y46, ((ViewGroup.MarginLayoutParams) webView(news).getLayoutParams()).topMargin);

        // A second screen launched the same way with a different offset; only its address is
        // checked.
        BJSaiCheFragment.launch(home, "https://m.pkshi.net/kaijiang/", "北京赛车", R.dimen.y30);
        FragmentContainerActivity race = next(home, FragmentContainerActivity.class);
        assertEquals("https://m.pkshi.net/kaijiang/", shadowOf(webView(race)).getLastLoadedUrl());
    }

    private static boolean hasText(ViewGroup group, String text) {
        // Only direct children are searched, not deeper descendants.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A match needs a visible TextView whose text is exactly equal; contentEquals compares
            // against the CharSequence without calling toString.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }
}
