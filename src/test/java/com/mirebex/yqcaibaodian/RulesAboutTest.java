/*
 * Robolectric tests for the play-rules screens, the draw history and detail, the settings and
 * about screens, and the two feedback screens. Screens are opened the way the app opens them: open
 * calls a launch method from a bare host activity, and start builds the recorded intent into the
 * activity class it names. Tests that need network answers first write a JSON data file through
 * TestServer, which points the JVM's HTTP proxy at a local server. The @After hook stops that
 * server and clears the proxy. Results produced on an io thread are awaited with waitFor, which
 * alternates short sleeps with idling the main looper.
 */
package com.mirebex.yqcaibaodian;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.ui.activity.ZhongJiangActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.QiuActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.WanFaActivity;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.WanFa1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.AboutUsFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.FeedbackActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao6.About6Fragment;
import com.mirebex.yqcaibaodian.utils.PreUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Consumer;

import static com.mirebex.yqcaibaodian.TestServer.openByClassName;
import static com.mirebex.yqcaibaodian.TestServer.rows;
import static com.mirebex.yqcaibaodian.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesAboutTest {

    /**
     * Set only by tests that need network answers and left null by the others, which is why
     * stopServer checks it first.
     */
    private TestServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // stop also clears the http.proxyHost and http.proxyPort system properties. These are
            // JVM-wide and would otherwise keep pointing later tests at this server's port.
            server.stop();
        }
    }

    /** The stand-in server answering getNewLotterys("ssq"), the call the update check and feedback make. */
    private void serveSsqDraw() throws Exception {
        // TestServer.file turns the single quotes into double quotes before writing, so the JSON
        // record can be written here without escaping.
        server = TestServer.start().file("showapi-lottery.json",
                "[{'name':'双色球','code':'ssq','expect':'2018071','openCode':'03,11,27,28,30,33+09','time':'2018-06-21 21:18:20'}]");
    }

    /** Opens a screen the way the app does: its launch method, then the activity it started. */
    private static <A extends Activity> A open(Consumer<Activity> launch) {
        // A plain activity is the caller so that launch has a Context. Robolectric does not start
        // the target; it only records the intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(from);
        // getNextStartedActivity takes the recorded intent. If launch started nothing, it returns
        // null and start fails on getComponent with a NullPointerException.
        return start(Shadows.shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <A extends Activity> A start(Intent intent) {
        try {
            // The class comes from the intent's component, so start works for any explicit intent
            // whatever activity it names.
            Class<A> clazz = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clazz, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception that every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        // Fails with ClassCastException if the id is not a TextView, and with NullPointerException
        // if the id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FragmentContainerActivity openAboutUs() {
        // AboutUsFragment::launch fits Consumer<Activity>, and the result type is inferred from
        // the return type as FragmentContainerActivity.
        return open(AboutUsFragment::launch);
    }

    // ---- play rules ----

    @Test
    public void rulesListShowsEachLotteryAndRowsOpenTheirRules() {
        QiuActivity activity = open(from -> QiuActivity.launch(from, 1));
        assertEquals("玩法介绍", text(activity, R.id.tv_title));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Idling lets posted adapter and layout work finish, so the RecyclerView has child views
        // for rows to read.
        ShadowLooper.idleMainLooper();
        // rows joins each row's visible TextView texts with single spaces. The second label's
        // trailing spaces are part of its shown text, so the expectation keeps them. Only the
        // first five rows are compared.
        assertEquals(Arrays.asList("双色球", "福彩3D   ", "七乐彩", "15选5", "东方6+1"), rows(list).subList(0, 5));

        // Row 0 leads to a local asset page in WebViewActivity, while row 4 leads to the native
        // WanFaActivity, so both kinds of row are covered.
        list.getChildAt(0).performClick();
        Intent local = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("file:///android_asset/wf_ssq.html", local.getStringExtra(WebViewActivity.URL));

        list.getChildAt(4).performClick();
        // The rules screen is built from the row's own intent, so its title and text come from the
        // extras that row put in.
        WanFaActivity rules = start(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("东方6+1", text(rules, R.id.tv_title));
        assertTrue(text(rules, R.id.tv_content).contains("中国福利彩票东方6+1"));
    }

    @Test
    public void rulesTilesOpenWebPagesAndTheNativeRules() throws Exception {
        // ButterKnife's click debounce is a static flag re-armed by a runnable posted to the main
        // looper; a test that ended before that runnable ran leaves it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // Re-arming the flag by hand makes sure the first click below is not swallowed.
        enabled.setBoolean(null, true);
        // openByClassName builds the container straight from an intent naming the fragment,
        // without going through a launch method.
        FragmentContainerActivity activity = openByClassName(WanFa1Fragment.class);

        activity.findViewById(R.id.iv_25x5).performClick();
        // Idling after each click runs the debounce's re-arm runnable, so the second click below
        // is accepted as well.
        ShadowLooper.idleMainLooper();
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CPWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.aicai.com/page/help/bet/area/anhui_25x5.jsp?agentId=232752&vt=5", web.getStringExtra("url"));

        activity.findViewById(R.id.iv_df61).performClick();
        ShadowLooper.idleMainLooper();
        Intent rules = Shadows.shadowOf(activity).getNextStartedActivity();
        // The 6+1 tile passes a KaiJiangType as a serializable extra instead of a URL, so only
        // that extra is checked.
        assertEquals(KaiJiangFragment.KaiJiangType.df61, rules.getSerializableExtra("kaiJiangType"));
    }

    @Test
    public void kuai3RulesLoadTheKuai3Page() {
        // Only the type is passed in. Both the title and the page address checked below come from
        // that type.
        WanFaActivity rules = open(from -> WanFaActivity.launch(from, KaiJiangFragment.KaiJiangType.kuai3));
        assertEquals("快3", text(rules, R.id.tv_title));
        WebView page = rules.findViewById(R.id.wv_content);
        assertEquals("https://mobile.9188.com/app/doc/lottery_rule/xink3.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    // ---- draw history and detail ----

    @Test
    public void historyOfTheGivenLotteryOpensTheDrawDetail() throws Exception {
        // The FC_3D record sits between the two FC_SSQ draws. The check below expects row 1 to be
        // the older FC_SSQ draw, 2018070, so the FC_3D record must not appear as a row of this
        // list.
        server = TestServer.start().file("zhcw-kaijiang.json", "["
                + "{'lottery':'FC_SSQ','czId':'','czname':'','dqId':'0','kjIssue':'2018071','kjdate':'2018-06-21','kjznum':'03 11 27 28 30 33','kjtnum':'09'},"
                + "{'lottery':'FC_3D','czId':'','czname':'','dqId':'0','kjIssue':'2018166','kjdate':'2018-06-21','kjznum':'1 2 3','kjtnum':'-1'},"
                + "{'lottery':'FC_SSQ','czId':'','czname':'','dqId':'0','kjIssue':'2018070','kjdate':'2018-06-19','kjznum':'01 02 03 04 05 06','kjtnum':'16'}]");
        // Only the lottery code is set; it is all KaiJiangActivity gets to choose its title and
        // records.
        CPKaiJiang ssq = new CPKaiJiang();
        ssq.setLottery("FC_SSQ");
        KaiJiangActivity activity = open(from -> KaiJiangActivity.launch(from, ssq));
        assertEquals("双色球", text(activity, R.id.tv_title));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows arrive after the io-thread response. Waiting for more than one child makes row
        // index 1 exist before it is read.
        waitFor(() -> list.getChildCount() > 1);
        // Worked row: the issue label and the date, then the six kjznum numbers, then kjtnum 16,
        // all from separate TextViews joined by single spaces.
        assertEquals("第2018070期  2018-06-19 01 02 03 04 05 06 16", rows(list).get(1));

        list.getChildAt(1).performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhongJiangActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked row's CPKaiJiang travels whole as the serializable extra "kaiJiang".
        assertEquals("2018070", ((CPKaiJiang) detail.getSerializableExtra("kaiJiang")).getKjIssue());
    }

    @Test
    public void drawDetailShowsBallsMoneyAndOnePrizeRowPerBounus() {
        // kjznum has two spaces between 11 and 27, yet exactly six red balls are expected, with 27
        // at index 2. So the empty piece from that double space must not become a ball.
        CPKaiJiang draw = new Gson().fromJson("{\"lottery\":\"FC_SSQ\",\"kjIssue\":\"2018071\",\"kjdate\":\"2018-06-21\","
                + "\"kjznum\":\"03 11  27 28 30 33\",\"kjtnum\":\"09\",\"tzmoney\":\"393614848\",\"jcmoney\":\"1000000000\","
                + "\"bonus\":[{\"zname\":\"一等奖\",\"znum\":\"5\",\"money\":\"6000000\"},{\"zname\":\"二等奖\",\"znum\":\"120\",\"money\":\"150000\"}]}", CPKaiJiang.class);
        ZhongJiangActivity activity = open(from -> ZhongJiangActivity.launch(from, "FC_SSQ", draw));

        assertEquals("双色球", text(activity, R.id.tv_title));
        assertEquals("第2018071期开奖号码", text(activity, R.id.tv_kjqi));
        assertEquals("2018-06-21", text(activity, R.id.tv_time1));
        LinearLayout red = activity.findViewById(R.id.lay_hongqiu);
        assertEquals(6, red.getChildCount());
        assertEquals("27", ((TextView) red.getChildAt(2)).getText().toString());
        assertEquals("09", text(activity, R.id.tv_lanqiu));
        // The totals are grouped in thousands with a unit added, for example 393614848 becomes
        // 393,614,848 followed by the unit.
        assertEquals("393,614,848元", text(activity, R.id.tv_xiaoshou));
        assertEquals("1,000,000,000元", text(activity, R.id.tv_jiangchi));
        LinearLayout prizes = activity.findViewById(R.id.lay_zhongjiang);
        // One prize row per bonus entry: two entries give two children. Child 1 shows the second
        // entry's name, count and amount, and the amount 150000 stays without grouping, unlike the
        // totals.
        assertEquals(2, prizes.getChildCount());
        assertEquals("二等奖", ((TextView) prizes.getChildAt(1).findViewById(R.id.tv_dengjiang)).getText().toString());
        assertEquals("120", ((TextView) prizes.getChildAt(1).findViewById(R.id.tv_zhongjiagn_shuliang)).getText().toString());
        assertEquals("150000", ((TextView) prizes.getChildAt(1).findViewById(R.id.tv_zhongjiang_amount)).getText().toString());

        activity.findViewById(R.id.btn_ok).performClick();
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CPWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page address is built from the lottery code given to launch and the draw's issue.
        assertEquals("http://m.zhcw.com/kaijiang/kj_data.jsp?lottery=FC_SSQ&kjissue=2018071", web.getStringExtra("url"));
    }

    // ---- about and settings ----

    @Test
    public void aboutShowsVersionChecksUpdateAndOpensAboutPage() throws Exception {
        // The update check makes a network request, so the server must be answering before
        // lay_version is clicked.
        serveSsqDraw();
        FragmentContainerActivity activity = openAboutUs();
        assertEquals("设置", text(activity, R.id.tv_title));
        // The settings screen shows the version with a lower-case v and two trailing spaces; the
        // about page below uses a capital V.
        assertEquals("v1.0  ", text(activity, R.id.tv_version));

        activity.findViewById(R.id.lay_version).performClick();
        // The toast appears only after the io-thread answer, so waitFor polls the latest toast
        // text.
        waitFor(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.lay_aboutus).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // The about row starts FragmentContainerActivity naming About6Fragment, not an activity of
        // its own.
        assertEquals(About6Fragment.class.getName(), intent.getStringExtra(FragmentContainerActivity.CLASSNAME));
        FragmentContainerActivity about = start(intent);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("V1.0  ", text(about, R.id.tv_version));
    }

    @Test
    public void clearingCacheEmptiesCacheFolderAndShowsZero() throws Exception {
        // This host only provides the app's cache folder, which the settings screen opened later
        // measures and clears.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File cached = new File(host.getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes are shown as 2.00KB: 2048 / 1024 = 2, printed with two decimals.
            out.write(new byte[2048]);
        }
        FragmentContainerActivity activity = openAboutUs();
        assertEquals("2.00KB  ", text(activity, R.id.tv_clear_cache));

        activity.findViewById(R.id.lay_clear_chche).performClick();
        // The check runs right after the click without idling, so clearing and relabelling must
        // happen synchronously.
        assertFalse(cached.exists());
        assertEquals("0B  ", text(activity, R.id.tv_clear_cache));
    }

    @Test
    public void switchKeepsItsValueWhenScreenOpensAgain() {
        FragmentContainerActivity activity = openAboutUs();
        Switch push = activity.findViewById(R.id.checkbox1);
        // Robolectric resets preferences between tests, so these are the default states: checkbox1
        // off and checkbox2 on.
        assertFalse(push.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.checkbox2)).isChecked());
        push.performClick();
        // The click stores key SwitchButton1 through PreUtils; the second screen below has to read
        // it back to show the switch on.
        assertTrue(PreUtils.getBoolean("SwitchButton1", false));

        FragmentContainerActivity again = openAboutUs();
        assertTrue(((Switch) again.findViewById(R.id.checkbox1)).isChecked());
    }

    // ---- feedback ----

    @Test
    public void feedbackFromAboutSubmitsLongTextAndCloses() throws Exception {
        serveSsqDraw();
        FragmentContainerActivity about = openAboutUs();
        about.findViewById(R.id.lay_feedback).performClick();
        // The feedback row starts the caipiao1 FeedbackActivity, which is the one this file
        // imports.
        FeedbackActivity activity = start(Shadows.shadowOf(about).getNextStartedActivity());
        assertEquals("意见反馈", text(activity, R.id.tv_title));

        ((EditText) activity.findViewById(R.id.et_content)).setText("开奖结果页面打不开了，请看看");
        activity.findViewById(R.id.btn_ok).performClick();
        // Submitting goes over the network. The screen finishes only after the answer, and the
        // success toast is checked after that.
        waitFor(activity::isFinishing);
        assertEquals("提交成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackShorterThanTenCharactersIsRejected() {
        // The same too-short input is tried on both FeedbackActivity classes, the caipiao1 one and
        // the ui.activity one.
        for (Class<? extends Activity> screen : Arrays.asList(FeedbackActivity.class,
                com.mirebex.yqcaibaodian.ui.activity.FeedbackActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // nine characters once the surrounding spaces are trimmed
            ((EditText) activity.findViewById(R.id.et_content)).setText("  123456789  ");
            activity.findViewById(R.id.btn_ok).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("描述的问题不能少于10个字！", ShadowToast.getTextOfLatestToast());
            // A rejected input only shows the toast: no progress dialog appears and the screen
            // stays open.
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void feedbackOfExactlyTenCharactersIsSubmitted() throws Exception {
        serveSsqDraw();
        com.mirebex.yqcaibaodian.ui.activity.FeedbackActivity activity =
                Robolectric.buildActivity(com.mirebex.yqcaibaodian.ui.activity.FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("1234567890");
        activity.findViewById(R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);
        assertEquals("提交成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
    }
}
