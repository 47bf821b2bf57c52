/*
 * Robolectric tests of the two home shells and of the home dashboards, which are reached through
 * the shells' pagers or through openByClassName. Each test gets a TestServer that is started
 * before it and stopped after it, registers its data files there, builds the screen and then polls
 * with waitFor until the asynchronously loaded views fill before it asserts on their texts. The
 * drawer and spring-menu tests navigate through clicks, menu actions, synthetic taps and back
 * presses, and check the ViewPager page and the title after each step. Slides and clicks only move
 * on when the main looper is idled, so the helpers idle it after every step.
 */
package com.mirebex.yqcaibaodian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.github.nukc.stateview.StateView;
import com.jpeng.jpspringmenu.SpringMenu;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.ui.activity.MainDrawerActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.Main1Activity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.KaiJiangList1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao10.CpHome10Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao11.CpHome11Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao6.CpHome6Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao7.CpHome7Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao9.CpHome9Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.LotteryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.mirebex.yqcaibaodian.TestServer.find;
import static com.mirebex.yqcaibaodian.TestServer.findText;
import static com.mirebex.yqcaibaodian.TestServer.openByClassName;
import static com.mirebex.yqcaibaodian.TestServer.rows;
import static com.mirebex.yqcaibaodian.TestServer.texts;
import static com.mirebex.yqcaibaodian.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeShellsTest {
    /**
     * Three headline records in single-quoted JSON, newest first. The home tests expect the banner
     * to hold all three, while the list on the drawer shell's home shows only the last two.
     */
    private static final String HEADLINES = "[{'busiCode':'300104','title':'头条一','url':'http://m.zhcw.com/n/1.html','publishDate':'2026-12-03'},"
            + "{'busiCode':'300104','title':'头条二','url':'http://m.zhcw.com/n/2.html','publishDate':'2026-12-02'},"
            + "{'busiCode':'300104','title':'头条三','url':'http://m.zhcw.com/n/3.html','publishDate':'2026-12-01'}]";
    /**
     * Four draws. The first two belong to the same lottery, with the newer issue first, so only
     * 2026140 should reach the screen. The third has an empty kjtnum, which the home test expects
     * to hide the blue-ball row. The fourth, issue 2026141, is the one radioButton3 selects on the
     * lottery dashboard.
     */
    private static final String DRAWS = "[{'lottery':'FC_SSQ','dqId':'0','kjIssue':'2026140','kjdate':'2026-12-15','kjznum':'02 03 10 13 21 33','kjtnum':'04'},"
            + "{'lottery':'FC_SSQ','dqId':'0','kjIssue':'2026139','kjdate':'2026-12-13','kjznum':'01 02 03 04 05 06','kjtnum':'07'},"
            + "{'lottery':'FC_3D','dqId':'0','kjIssue':'2026330','kjdate':'2026-12-15','kjznum':'5 8 1','kjtnum':''},"
            + "{'lottery':'FC_QLC','dqId':'0','kjIssue':'2026141','kjdate':'2026-12-14','kjznum':'01 05 09 12 18 22 27','kjtnum':'30'}]";

    /**
     * A new server for every test, so files registered by one test are set up from scratch in the
     * next.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here frame by frame. */
    private static void slide(DrawerLayout drawer) {
        // Runs 30 steps of 20 ms, 600 ms of looper time in all. computeScroll after each step
        // moves the drawer's scroller, so the open or close has finished before isDrawerOpen or
        // isDrawerVisible is checked.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /** A tap at the middle of the view, handed to the activity as the window would. */
    private static void tap(Activity activity, View view) {
        // Window coordinates are used because the events go to the activity, which routes them by
        // position through the whole view tree. The centre is the left edge plus half the width,
        // and the same for the height.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void tapAt(Activity activity, float x, float y) {
        // Both events carry the same downTime and the same point, and the UP is stamped 50 ms
        // later, so together they make a short tap and not a drag or a long press.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click after ACTION_UP, so the handler runs only once the looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    /** The request ended: its progress dialog (if the screen shows one) is gone. */
    private static boolean progressGone() {
        // A screen that never showed a dialog has no latest dialog, and that counts as finished
        // too.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void drawerShellSwitchesPagesFromTheMenuAndBacksOutStepByStep() {
        // setup() takes the activity through create, start and resume, so the pager, the title and
        // the drawer all exist before the first assertion.
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ViewPager pager = activity.findViewById(R.id.vp_content);
        assertEquals("首页", title(activity));
        // Eight pages. Menu item nav_9 maps to the last one, index 7.
        assertEquals(8, pager.getAdapter().getCount());

        activity.findViewById(R.id.drawer_indicator).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the menu item as a user tap would. The item is expected to switch the page and the
        // title and to start closing the drawer, and the following slide finishes that close.
        nav.getMenu().performIdentifierAction(R.id.nav_9, 0);
        assertEquals("图表", title(activity));
        assertEquals(7, pager.getCurrentItem());
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        activity.findViewById(R.id.drawer_indicator).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The back press is taken in this order: an open drawer is closed first and the page stays
        // at 7, then a page other than the first returns to page 0, and only on page 0 does back
        // finish the activity.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(7, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("首页", title(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void springMenuShellSwitchesPagesAndBackReturnsHomeThenLeaves() {
        // This shell has six pages, and its menu is a SpringMenu with no id, so it is looked up by
        // type in the decor view.
        Main1Activity activity = Robolectric.buildActivity(Main1Activity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_content);
        SpringMenu menu = find(activity.getWindow().getDecorView(), SpringMenu.class);
        assertEquals("首页", title(activity));
        assertEquals(6, pager.getAdapter().getCount());

        // Every touch goes through the menu: closed, it reaches the top-left image, which opens
        // it; open, a tap beside it shuts it.
        tap(activity, activity.findViewById(R.id.iv_back));
        assertTrue(menu.isOpened());
        // A tap near the right edge at mid-height lands beside the open menu and is expected to
        // shut it.
        tapAt(activity, pager.getWidth() - 10, pager.getHeight() / 2f);
        assertFalse(menu.isOpened());

        // The menu is opened again and the looper idled before a button inside it is clicked. That
        // click is expected to both close the menu and move the pager to page 1.
        activity.findViewById(R.id.iv_back).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_information).performClick();
        assertFalse(menu.isOpened());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("资讯", title(activity));

        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("首页", title(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsBannerHeadlinesAndTheLatestDrawOfEachLottery() throws Exception {
        // Both files are registered before the activity is built, so the screen's first requests
        // already find them.
        server.file("zhcw-news.json", HEADLINES).file("zhcw-kaijiang.json", DRAWS);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ViewGroup balls = activity.findViewById(R.id.lay_hongqiu);
        // The wait needs both the two headline rows and at least one ball, because the headlines
        // and the draws load through separate requests that can finish in either order.
        waitFor(() -> list.getChildCount() == 2 && balls.getChildCount() > 0);

        assertEquals(3, ((BGABanner) activity.findViewById(R.id.banner)).getItemCount());
        // CpHome2 leaves out the first headline.
        assertEquals(Arrays.asList("头条二 2026-12-02", "头条三 2026-12-01"), rows(list));
        // The balls are the space-separated kjznum of the newest draw of the first lottery. The
        // older issue 2026139 in the same data never appears.
        assertEquals(Arrays.asList("02", "03", "10", "13", "21", "33"), texts(balls));
        assertEquals("第2026140期开奖号码", ((TextView) activity.findViewById(R.id.tv_kjqi)).getText().toString());
        assertEquals("04", ((TextView) activity.findViewById(R.id.tv_lanqiu)).getText().toString());

        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.radioButton2);
        assertEquals(Arrays.asList("5", "8", "1"), texts(balls));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_lanqiu).getVisibility());
    }

    @Test
    public void homeWithOneDrawKeepsItWhicheverLotteryIsPicked() throws Exception {
        // Keeps only the first record: indexOf("},") points at the closing brace of the first
        // object, +1 keeps that brace, and "]" closes the array, which gives a one-element list.
        server.file("zhcw-news.json", HEADLINES).file("zhcw-kaijiang.json", DRAWS.substring(0, DRAWS.indexOf("},") + 1) + "]");
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        ViewGroup balls = activity.findViewById(R.id.lay_hongqiu);
        waitFor(() -> balls.getChildCount() > 0);

        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.radioButton3);
        assertEquals(Arrays.asList("02", "03", "10", "13", "21", "33"), texts(balls));
    }

    @Test
    public void homeOffersRetryOnlyWhenOfflineAndRetryLoadsTheHeadlines() throws Exception {
        // No data file: the server answers 500. Online, the error leaves the page as it is.
        Activity online = openByClassName(CpHome9Fragment.class);
        // The progress dialog going away is the sign that the failed request has come back.
        waitFor(HomeShellsTest::progressGone);
        assertNull(findText(online.getWindow().getDecorView(), StateView.RETRY));
        assertNotNull(findText(online.getWindow().getDecorView(), "全国开奖 更多"));

        // Clearing the active network makes the app see itself as offline for the screen opened
        // next. The screen opened before stays as it was.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = openByClassName(CpHome9Fragment.class);
        View root = offline.getWindow().getDecorView();
        waitFor(() -> findText(root, StateView.RETRY) != null);

        // The file is registered before retry is tapped, so the reload meets a server that now has
        // data.
        server.file("zhcw-news.json", HEADLINES);
        findText(root, StateView.RETRY).performClick();
        RecyclerView list = offline.findViewById(R.id.recyclerView);
        // CpHome9 lists all three headlines, where CpHome2 left out the first one, so the first
        // row here is the newest record.
        waitFor(() -> list.getChildCount() == 3);
        assertNull(findText(root, StateView.RETRY));
        assertEquals("头条一 2026-12-03", rows(list).get(0));
    }

    @Test
    public void unhostedDashboardsOpenByClassNameShowingTheirContent() throws Exception {
        server.file("zhcw-news.json", HEADLINES);
        // Each dashboard is given only the headline file. A shown scrollView together with a GONE
        // StateView means the content replaced the loading or error state. The class's simple name
        // is used as the assert message so that a failure names the dashboard.
        for (Class<?> home : Arrays.asList(CpHome6Fragment.class, CpHome7Fragment.class, CpHome10Fragment.class, CpHome11Fragment.class)) {
            Activity activity = openByClassName(home);
            waitFor(HomeShellsTest::progressGone);
            assertTrue(home.getSimpleName(), activity.findViewById(R.id.scrollView).isShown());
            assertEquals(home.getSimpleName(), View.GONE, find(activity.getWindow().getDecorView(), StateView.class).getVisibility());
        }
    }

    @Test
    public void fc3dChartTileOpensTheFc3dChart() throws Exception {
        server.file("zhcw-news.json", HEADLINES);
        Activity activity = openByClassName(CpHome6Fragment.class);
        waitFor(HomeShellsTest::progressGone);
        // The tile starts an Intent. That Intent is replayed into a FragmentContainerActivity to
        // check the title the chart screen gets from it.
        activity.findViewById(R.id.lay_fc3d).performClick();
        ShadowLooper.idleMainLooper();
        Intent chart = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("福彩3D走势", title(Robolectric.buildActivity(FragmentContainerActivity.class, chart).setup().get()));
    }

    @Test
    public void lotteryDashboardOpensByClassNameAndItsTilesOpenTheirScreens() throws Exception {
        // Only the draw file is served here. The dashboard is expected to load without headlines.
        server.file("zhcw-kaijiang.json", DRAWS);
        Activity activity = openByClassName(LotteryFragment.class);
        ViewGroup balls = activity.findViewById(R.id.lay_hongqiu);
        waitFor(() -> balls.getChildCount() > 0);
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.radioButton3);
        assertEquals("第2026141期开奖号码", ((TextView) activity.findViewById(R.id.tv_kjqi)).getText().toString());

        // The draw tile hands the selected draw to KaiJiangActivity as the Serializable extra
        // "kaiJiang", which is why the lottery of issue 2026141 is expected there.
        activity.findViewById(R.id.lay_kaijaing).performClick();
        Intent draw = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(KaiJiangActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("FC_QLC", ((CPKaiJiang) draw.getSerializableExtra("kaiJiang")).getLottery());

        // Idling first lets the click guard set by the previous click reset, so this second click
        // is not dropped.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.lay_area2).performClick();
        Intent area = Shadows.shadowOf(activity).getNextStartedActivity();
        // The area tile opens the generic container and names the fragment to host in the
        // CLASSNAME extra.
        assertEquals(KaiJiangList1Fragment.class.getName(), area.getStringExtra(FragmentContainerActivity.CLASSNAME));
        // ButterKnife's click guard is shared by all screens and comes back on the next loop.
        ShadowLooper.idleMainLooper();
    }
}
