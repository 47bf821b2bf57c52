/*
 * Robolectric tests of the list screens: draw lists, news lists, lottery types and ball analysis.
 * Each test registers records in single-quoted JSON on a TestServer that is started before the
 * test and stopped after it. The draw, news and ssc helpers build those records. A screen is
 * reached through its own launch method via open, or through openByClassName, and next builds
 * whatever activity a click started. The assertions cover filtering, paging with load-more and its
 * retry, pull-to-refresh, and the empty and retry states.
 */
package com.mirebex.yqcaibaodian;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.github.nukc.stateview.StateView;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.ui.activity.JingCaiActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.TuiJianHaoActivity;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.AnalysissFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.C11x5AnalysisFragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.CaiZhongFragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.SSCAnalysisFragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.InformationFragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.PoliceListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.TouTiaoListFragment;
import com.chaychan.uikit.TipView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Arrays;
import java.util.function.Consumer;

import static com.mirebex.yqcaibaodian.TestServer.find;
import static com.mirebex.yqcaibaodian.TestServer.findText;
import static com.mirebex.yqcaibaodian.TestServer.openByClassName;
import static com.mirebex.yqcaibaodian.TestServer.rows;
import static com.mirebex.yqcaibaodian.TestServer.texts;
import static com.mirebex.yqcaibaodian.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The list screens on records each test gives the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Started anew before every test and stopped after it.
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

    /** Opens a screen the way the app does: its launch method, then the activity it started. */
    private Activity open(Consumer<Activity> launch) {
        // A bare Activity serves as the launcher, so the startActivity call made by the launch
        // method is recorded on its shadow and can be replayed.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(from);
        return next(from);
    }

    /** Builds the activity the given one started last. */
    private static Activity next(Activity from) {
        // getNextStartedActivity consumes the recorded Intent. The Intent is passed on to the new
        // activity, so its extras reach the screen.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the Intent's component name. An unknown class fails the test
            // with an AssertionError instead of a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One draw record with a fixed date. An empty lottery together with a czId, a czname and a
     * non-zero dqId stands for an area draw. The blue field is given as empty or as "-1" where a
     * lottery has none.
     */
    private static String draw(String lottery, String czId, String czname, String dqId, String issue, String balls, String blue) {
        return "{'lottery':'" + lottery + "','czId':'" + czId + "','czname':'" + czname + "','dqId':'" + dqId + "','kjIssue':'" + issue
                + "','kjdate':'2026-12-01','kjznum':'" + balls + "','kjtnum':'" + blue + "'}";
    }

    /**
     * One news record. Its url ends with the title and its summary is "s " followed by the title,
     * which is why list rows read "title s title" and the clicked link can be predicted.
     */
    private static String news(String busiCode, String lottery, String title) {
        return "{'busiCode':'" + busiCode + "','lottery':'" + lottery + "','title':'" + title + "','url':'http://m.zhcw.com/n/"
                + title + "','logoFile':'','summary':'s " + title + "','publishDate':'2026-12-01'}";
    }

    /**
     * bigSmall and singleDouble each hold five comma-separated flags, one per ball, and they are
     * written as bare numbers. A string with fewer than five entries throws
     * ArrayIndexOutOfBoundsException here.
     */
    private static String ssc(String lotCode, String issue, String code, String bigSmall, String singleDouble) {
        String[] bs = bigSmall.split(","), sd = singleDouble.split(",");
        return "{'lotCode':'" + lotCode + "','preDrawIssue':'" + issue + "','preDrawCode':'" + code + "','preDrawTime':'10:00','sumNum':20,"
                + "'firstBigSmall':" + bs[0] + ",'secondBigSmall':" + bs[1] + ",'thirdBigSmall':" + bs[2] + ",'fourthBigSmall':" + bs[3] + ",'fifthBigSmall':" + bs[4]
                + ",'firstSingleDouble':" + sd[0] + ",'secondSingleDouble':" + sd[1] + ",'thirdSingleDouble':" + sd[2] + ",'fourthSingleDouble':" + sd[3] + ",'fifthSingleDouble':" + sd[4] + "}";
    }

    @Test
    public void areaDropDownShowsTheNewestDrawOfEachLotteryOfTheArea() throws Exception {
        // One area with dqId 19. The draws are two of one lottery with the newer issue first, one
        // with blue "-1", and one area draw.
        server.file("zhcw-areas.json", "[{'name':'广东','dqId':'19'}]")
                .file("zhcw-kaijiang.json", "[" + draw("FC_SSQ", "", "", "0", "2026002", "01 02 03 04 05 06", "07") + ","
                        + draw("FC_SSQ", "", "", "0", "2026001", "11 12 13 14 15 16", "08") + ","
                        + draw("FC_3D", "", "", "0", "2026300", "1 2 3", "-1") + ","
                        + draw("", "563", "广东快3", "19", "2026101", "4 5 6", "") + "]");
        Activity activity = open(KaiJiangListFragment::launch);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The national view is expected to show two rows: the newest draw of each national
        // lottery. The area record and issue 2026001 stay out, and the "-1" blue is not printed,
        // so that row ends in "1 2 3".
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("双色球 第2026002期    2026-12-01 01 02 03 04 05 06 07", "福彩3D 第2026300期    2026-12-01 1 2 3"), rows(list));

        View menu = activity.findViewById(R.id.dropDownMenu);
        // The menu tab is found by its current label and opened, and then the area is picked from
        // it. The reload is expected to list only the area's own draw.
        findText(menu, "全国").performClick();
        findText(menu, "广东").performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("广东快3 第2026101期    2026-12-01 4 5 6"), rows(list));

        list.getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(KaiJiangActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawHistoryPagesUntilAShortPageEndsLoadMore() throws Exception {
        // Seventeen draws of one lottery, issues 2026100 down to 2026084, then one draw of another
        // lottery that must not be counted.
        StringBuilder records = new StringBuilder("[");
        for (int i = 0; i < 17; i++) {
            records.append(draw("FC_SSQ", "", "", "0", String.valueOf(2026100 - i), "01 02 03 04 05 06", "07")).append(',');
        }
        server.file("zhcw-kaijiang.json", records.append(draw("FC_3D", "", "", "0", "2026300", "1 2 3", "-1")).append(']').toString());
        CPKaiJiang kaiJiang = new CPKaiJiang();
        kaiJiang.setLottery("FC_SSQ");
        Activity activity = open(from -> KaiJiangActivity.launch(from, kaiJiang));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Item counts include the load-more footer, so 15 + 1 means a first page of 15 rows.
        waitFor(() -> adapter.getItemCount() == 15 + 1);
        // Scrolling to position 15, the footer, triggers the next page. That page brings the
        // remaining 2 rows, for 17 rows plus the footer.
        list.scrollToPosition(15);
        waitFor(() -> adapter.getItemCount() == 17 + 1);
        list.scrollToPosition(17);
        // The second page held 2 rows, fewer than a full page, so the footer switches to END_TEXT.
        // The last issue is 2026100 - 16 = 2026084.
        waitFor(() -> findText(list, BaseQuickAdapter.END_TEXT) != null);
        assertTrue(rows(list).contains("第2026084期  2026-12-01 01 02 03 04 05 06 07"));
    }

    @Test
    public void failedNextPageOffersARetryThatLoadsIt() throws Exception {
        StringBuilder records = new StringBuilder("[");
        for (int i = 0; i < 17; i++) {
            records.append(i == 0 ? "" : ",").append(draw("FC_SSQ", "", "", "0", String.valueOf(2026100 - i), "01 02 03 04 05 06", "07"));
        }
        server.file("zhcw-kaijiang.json", records.append(']').toString());
        CPKaiJiang kaiJiang = new CPKaiJiang();
        kaiJiang.setLottery("FC_SSQ");
        Activity activity = open(from -> KaiJiangActivity.launch(from, kaiJiang));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 15 + 1);

        // Moving the file away makes the next-page request fail, and the asserted renameTo
        // confirms the move really happened.
        File data = new File(server.dataDir, "zhcw-kaijiang.json");
        File away = new File(server.dataDir, "away");
        assertTrue(data.renameTo(away));
        list.scrollToPosition(15);
        waitFor(() -> findText(list, BaseQuickAdapter.FAIL_TEXT) != null);

        // The file is put back before the FAIL_TEXT footer is tapped, so the retry loads the
        // missing 2 rows.
        assertTrue(away.renameTo(data));
        findText(list, BaseQuickAdapter.FAIL_TEXT).performClick();
        waitFor(() -> adapter.getItemCount() == 17 + 1);
    }

    @Test
    public void lotteryTypesHideForeignGamesAndOpenTheDrawsOfOne() throws Exception {
        // Two lottery types, of which only the first is expected in the list. Two results, of
        // which only the one with the clicked code is expected. The result's openCode uses commas
        // and a plus, and the row is expected to show all seven numbers separated by spaces.
        server.file("showapi-caizhong.json", "[{'code':'ssq','descr':'双色球','notes':'周二四日'},{'code':'hk6','descr':'六合彩','notes':'x'}]")
                .file("showapi-lottery.json", "[{'name':'双色球','code':'ssq','expect':'2026140','openCode':'01,02,03,04,05,06+07','time':'2026-12-16 21:15:00'},"
                        + "{'name':'福彩3D','code':'fc3d','expect':'2026330','openCode':'1,2,3','time':'2026-12-16 21:15:00'}]");
        Activity activity = open(CaiZhongFragment::launch);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("双色球 周二四日"), rows(list));

        list.getChildAt(0).performClick();
        // The row click started the draw screen, and next builds it from the recorded Intent.
        Activity draws = next(activity);
        RecyclerView drawList = draws.findViewById(R.id.recyclerView);
        waitFor(() -> drawList.getChildCount() > 0);
        assertEquals(Arrays.asList("第2026140期  2026-12-16 01 02 03 04 05 06 07"), rows(drawList));
    }

    @Test
    public void provinceDropDownLoadsThatProvincesElevenFiveDraws() throws Exception {
        // Two eleven-five records with different lotCodes. The screen's default province is
        // expected to show only the GD01 record.
        server.file("api68.json", "[" + ssc("10006", "GD01", "01,02,03,04,05", "0,0,0,0,0", "0,0,0,0,0") + ","
                + ssc("10018", "SH01", "07,08,09,10,11", "0,0,0,0,0", "0,0,0,0,0") + "]");
        Activity activity = open(C11x5AnalysisFragment::launch);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).equals(Arrays.asList("第GD01期 01 02 03 04 05")));

        View menu = activity.findViewById(R.id.dropDownMenu);
        // The province menu is opened through its current label, and then the other province is
        // picked. This should reload the list with the SH01 record.
        findText(menu, "广东11选5").performClick();
        findText(menu, "上海11选5").performClick();
        waitFor(() -> rows(list).equals(Arrays.asList("第SH01期 07 08 09 10 11")));
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.rb_daxiao);
        waitFor(() -> rows(list).equals(Arrays.asList("第SH01期 大 大 大 大 和")));
    }

    @Test
    public void sscAnalysisShowsEachBallsOwnBigSmallAndOddEven() throws Exception {
        // Flags 0,0,0,1,1 and 0,1,0,0,1 trace ball by ball to the chips asserted below: 0 gives
        // the first label and 1 the other, in the order of the balls.
        server.file("api68.json", "[" + ssc("10002", "CQ01", "9,8,7,1,2", "0,0,0,1,1", "0,1,0,0,1") + "]");
        Activity activity = open(from -> SSCAnalysisFragment.launch(from, "10002"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RadioGroup radioGroup = activity.findViewById(R.id.radioGroup);
        waitFor(() -> list.getChildCount() == 1);
        radioGroup.check(R.id.rb_daxiao);
        waitFor(() -> rows(list).equals(Arrays.asList("第CQ01期 大 大 大 小 小")));
        // A chip inflated without a parent keeps the balls' minimum size instead of shrinking to its text.
        float dp = activity.getResources().getDisplayMetrics().density;
        assertTrue(findText(list, "小").getWidth() >= 30 * dp);
        radioGroup.check(R.id.rb_danshuang);
        waitFor(() -> rows(list).equals(Arrays.asList("第CQ01期 单 双 单 单 双")));
    }

    @Test
    public void analysisTabsShowEachLotterysArticlesAndOpenItsPicks() throws Exception {
        // Two articles with busiCode 300501 for two lotteries, and one with 300502. The tabs are
        // expected to show both 300501 titles, and the picks screen only the 300502 one.
        server.file("zhcw-news.json", "[" + news("300501", "FC_SSQ", "【双色球】第140期分析") + "," + news("300501", "FC_3D", "3D分析")
                + "," + news("300502", "FC_SSQ", "双色球推荐号") + "]");
        Activity activity = openByClassName(AnalysissFragment.class);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("【双色球】第140期分析"));
        assertTrue(texts(root).contains("3D分析"));

        // Tapping the picks link starts TuiJianHaoActivity, and next builds it.
        findText(root, "推荐号").performClick();
        Activity picks = next(activity);
        assertEquals(TuiJianHaoActivity.class, picks.getClass());
        RecyclerView list = picks.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        // One record is less than a page, so the list ends with the END_TEXT footer.
        assertEquals(Arrays.asList("双色球推荐号 s 双色球推荐号 2026-12-01", BaseQuickAdapter.END_TEXT), rows(list));
    }

    @Test
    public void ballNewsCutsTheBettingPrefixFromAShortFeed() throws Exception {
        // texts returns the texts of single views, and contains needs a whole text, so this passes
        // only when one view holds exactly the part after the full-width colon.
        server.file("159cai.json", "[{'path':'/discovery/news/basketball/index.json','title':'篮球竞彩：湖人胜勇士','url':'u1','pubdate':'12-01'}]");
        Activity activity = openByClassName(InformationFragment.class);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("湖人胜勇士"));
    }

    @Test
    public void headlinesShowABannerOverTheListAndOpenTheClickedArticle() throws Exception {
        // busiCode 300202 becomes the banner row, 300203 the headline rows, and 300205 is left
        // out. Child 2 is therefore the second headline.
        server.file("zhcw-news.json", "[" + news("300202", "", "横幅一") + "," + news("300203", "", "头条一") + ","
                + news("300203", "", "头条二") + "," + news("300205", "", "彩讯") + "]");
        Activity activity = open(TouTiaoListFragment::launch);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).equals(Arrays.asList("横幅一", "头条一 s 头条一", "头条二 s 头条二", BaseQuickAdapter.END_TEXT)));

        list.getChildAt(2).performClick();
        Intent article = Shadows.shadowOf(activity).getNextStartedActivity();
        // The article url is the one news() built from that title.
        assertEquals("http://m.zhcw.com/n/头条二", article.getStringExtra(CPWebViewActivity.URL));
    }

    @Test
    public void dailyPicksTabsSwitchBetweenFootballAndBasketball() throws Exception {
        // Two forecasts, told apart by path. The first has experthit '1' and is expected to show
        // the hit label, and the second has '0' and is expected not to.
        server.file("159cai.json", "[{'path':'/discovery/forecast/jczq/index.json','url':'u1','image':'','experttitle':'足球专家','expertaddtitle':'近10中9','experthit':'1'},"
                + "{'path':'/discovery/forecast/jclq/index.json','url':'u2','image':'','experttitle':'篮球专家','expertaddtitle':'近10中5','experthit':'0'}]");
        // The activity is built directly, and its pager keeps both pages as children 0 and 1.
        Activity activity = Robolectric.buildActivity(JingCaiActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_content);
        waitFor(() -> texts(pager.getChildAt(0)).contains("足球专家") && texts(pager.getChildAt(1)).contains("篮球专家"));
        assertTrue(texts(pager.getChildAt(0)).contains("命中"));
        assertFalse(texts(pager.getChildAt(1)).contains("命中"));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        server.file("zhcw-news.json", "[" + news("300210", "", "公告一") + "]");
        Activity activity = open(PoliceListFragment::launch);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("公告一"));

        // The data is replaced before the pull. The refresh must replace the old row and keep the
        // server's order, not append to the list.
        server.file("zhcw-news.json", "[" + news("300210", "", "公告二") + "," + news("300210", "", "公告一") + "]");
        pullDown(activity);
        waitFor(() -> rows(list).equals(Arrays.asList("公告二 s 公告二", "公告一 s 公告一", BaseQuickAdapter.END_TEXT)));

        // A first page that comes back empty clears the list and shows the empty state.
        server.file("zhcw-news.json", "[]");
        pullDown(activity);
        StateView state = find(activity.findViewById(R.id.layoutContent), StateView.class);
        waitFor(() -> texts(state).contains(StateView.EMPTY));
        assertEquals(0, rows(list).size());
    }

    /**
     * A synthetic pull: DOWN at y 10, MOVE to 60 and then to 400, UP at 400, all at x 50 and
     * sharing one downTime. The events go to the refresh layout directly.
     */
    private static void pullDown(Activity activity) {
        View refreshLayout = activity.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
        }
    }

    @Test
    public void noRecordsShowsTheEmptyState() throws Exception {
        // Only a draw of another lottery is served, so FC_QLC gets no records and the screen is
        // expected to show the empty state.
        server.file("zhcw-kaijiang.json", "[" + draw("FC_3D", "", "", "0", "2026300", "1 2 3", "-1") + "]");
        CPKaiJiang kaiJiang = new CPKaiJiang();
        kaiJiang.setLottery("FC_QLC");
        Activity activity = open(from -> KaiJiangActivity.launch(from, kaiJiang));
        StateView state = find(activity.findViewById(R.id.layoutContent), StateView.class);
        waitFor(() -> texts(state).contains(StateView.EMPTY));
    }

    @Test
    public void failingServiceShowsRetryAndTheTipAndRetryLoadsAgain() throws Exception {
        // No file is registered, so the request fails, and the screen is expected to show both the
        // retry view and the tip.
        Activity activity = open(CaiZhongFragment::launch);
        StateView state = find(activity.findViewById(R.id.layoutContent), StateView.class);
        waitFor(() -> texts(state).contains(StateView.RETRY));
        TipView tip = activity.findViewById(R.id.tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());

        // Once the service answers, tapping the retry view loads the screen again.
        server.file("showapi-caizhong.json", "[{'code':'ssq','descr':'双色球','notes':'周二四日'}]");
        findText(state, StateView.RETRY).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("双色球 周二四日"), rows(list));
    }
}
