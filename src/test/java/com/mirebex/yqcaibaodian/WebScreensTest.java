package com.mirebex.yqcaibaodian;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.nukc.stateview.StateView;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.common.CPWebView500Activity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.WanFa1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.C500LotteryAeraListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.tiyu.BiFensFragment;
import com.mirebex.yqcaibaodian.ui.fragment.tiyu.ZuQiuZiLiaoKu2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private static final String AREA_LIST = "https://m.500.com/info/kaijiang/dflottery/";

    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the screen that the last launch from the given activity asked for. */
    private static <A extends Activity> A next(Activity from, Class<A> type) {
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

    @Test
    public void templateScreenLoadsItsUrlTitleAndOffset() {
        ZuQiuZiLiaoKu2Fragment.launch(home);
        FragmentContainerActivity screen = next(home, FragmentContainerActivity.class);
        WebView web = webView(screen);
        assertEquals("https://m.iuliao.com/info", shadowOf(web).getLastLoadedUrl());
        assertEquals("足球资料库", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        int y30 = (int) screen.getResources().getDimension(R.dimen.y30);
        assertEquals(-y30, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
    }

    @Test
    public void listLinkOpensTheDetailScreen() {
        FragmentContainerActivity list = openAreaList();
        WebView web = webView(list);
        String link = "https://m.500.com/info/kaijiang/ssq/2018001.shtml";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CPWebView500Activity.class.getName(), intent.getStringExtra(FragmentContainerActivity.CLASSNAME));
        FragmentContainerActivity detail = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        assertEquals(link, shadowOf(webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void otherSchemeGoesToAnOutsideApp() {
        FragmentContainerActivity list = openAreaList();
        WebView web = webView(list);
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
        assertEquals(3, tabs.getTabCount());
        assertEquals("胜负彩", tabs.getTabAt(2).getText().toString());

        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        ViewPager pager = ((View) tabs.getParent()).findViewById(R.id.vp_content);
        assertEquals(2, pager.getCurrentItem());
        View page = ((MainTabAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals("http://nlive.159cai.com/live/zucai", shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void ruleTileOpensTheLocalRulePage() throws Exception {
        Intent open = new Intent(home, FragmentContainerActivity.class)
                .putExtra(FragmentContainerActivity.CLASSNAME, WanFa1Fragment.class.getName());
        FragmentContainerActivity rules = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        rules.findViewById(R.id.iv_ssq).performClick();

        WebViewActivity page = next(rules, WebViewActivity.class);
        assertEquals("file:///android_asset/wf_ssq.html", shadowOf(webView(page)).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("wf_ssq.html")) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("双色球"));
        }
    }

    @Test
    public void reloadLoadsTheStartUrl() {
        FragmentContainerActivity list = openAreaList();
        WebView web = webView(list);
        web.loadUrl("https://m.500.com/info/kaijiang/ssq/");
        list.findViewById(R.id.layoutReload).performClick();
        assertEquals(AREA_LIST, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void errorTitleShowsTheEmptyState() {
        FragmentContainerActivity list = openAreaList();
        WebView failed = new WebView(list) {
            @Override
            public String getTitle() {
                return "找不到网页";
            }
        };
        shadowOf(webView(list)).getWebViewClient().onPageFinished(failed, AREA_LIST);
        StateView state = find(list.getWindow().getDecorView(), StateView.class);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertTrue(hasText(state, "暂无数据"));
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }
}
