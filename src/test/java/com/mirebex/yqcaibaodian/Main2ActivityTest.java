/*
 * Robolectric tests for the second home screen and the generic fragment host. The first test
 * builds Main2Activity and checks the starting tab's title, the pager position and the URL loaded
 * by the first page's WebView. It then selects the second bottom tab and checks that the pager and
 * title follow. The second test calls a fragment's launch method, reads the class name that launch
 * put in the intent, and builds FragmentContainerActivity from that intent to check the loaded
 * page and the title.
 */
package com.mirebex.yqcaibaodian;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.mirebex.yqcaibaodian.ui.activity.caipiao2.Main2Activity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.ZYShengXiaoYunShiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @Test
    public void startsOnFortunePageAndSwitchesTabs() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        ViewPager pager = activity.findViewById(R.id.vp_content);
        assertEquals("生肖运势", title.getText().toString());
        assertEquals(0, pager.getCurrentItem());
        // The WebView is looked up under the pager's child 0. Each page has its own wv_content, so
        // a lookup on the activity could return another page's view.
        WebView first = (WebView) pager.getChildAt(0).findViewById(R.id.wv_content);
        assertEquals("https://m.zhouyi.cc/sxyunshi/meizhou/", Shadows.shadowOf(first).getLastLoadedUrl());

        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(1);
        // Idling the main looper runs any work posted by the tab selection, so the pager and title
        // have caught up before they are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("星座知识", title.getText().toString());
    }

    @Test
    public void containerOpensWebScreenByClassName() {
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ZYShengXiaoYunShiFragment.launch(home, "运势");
        // Under Robolectric, launch only records the intent; the target activity is built by hand
        // from it on the next lines.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ZYShengXiaoYunShiFragment.class.getName(), intent.getStringExtra(FragmentContainerActivity.CLASSNAME));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.wv_content);
        assertEquals("http://shengxiao.example/", Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals("运势", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
