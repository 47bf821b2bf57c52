package com.mirebex.yqcaibaodian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Test
    public void all() throws Exception {
        StubServer server = StubServer.start(new File("stubs/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        String p = "com.mirebex.yqcaibaodian.ui.fragment.";
        String[] screens = {p + "caipiao1.KaiJiangListFragment", p + "caipiao2.KaiJiangList1Fragment", p + "lottery.CaiZhongFragment",
                p + "lottery.LotterysListFragment", p + "lottery.LotterysFragment", p + "lottery.ShiShiCaisFragment", p + "lottery.SSCAnalysissFragment",
                p + "lottery.C11x5AnalysisFragment", p + "caipiao1.AnalysissFragment", p + "caipiao1.TuiJiansFragment",
                p + "news.TouTiaoListFragment", p + "news.CaiXunListFragment", p + "news.GongYiListFragment", p + "news.PoliceListFragment",
                p + "news.VideoListFragment", p + "news.FootballListFragment", p + "news.YuCeListFragment", p + "news.InformationFragment",
                p + "news.mynews.MyNewsListFragment", p + "news.mynews.MyNews2ListFragment"};
        for (String s : screens) {
            try {
                Intent intent = new Intent();
                intent.putExtra(FragmentContainerActivity.CLASSNAME, s);
                Activity a = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
                for (int i = 0; i < 40; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
                System.out.println("SMOKE " + s + " -> " + TestServer.texts(a.getWindow().getDecorView()));
            } catch (Throwable t) {
                System.out.println("SMOKE " + s + " FAILED " + t);
                t.printStackTrace(System.out);
            }
        }
        server.stop();
    }
}
