/*
 * Shows four trend-chart web pages as swipeable tabs. loadData creates one CjcpTrendFragment per
 * URL and wraps them in a MainTabAdapter. The titles are matched to the pages by index. The tab
 * layout is then attached to the pager. initView adds a page listener that calls onResume on the
 * selected child fragment. That listener reads mFragments, so loadData must have filled it before
 * any page is selected.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;

import java.util.ArrayList;
import java.util.List;

public class CicpTrendsFragment extends BaseFragment{

    @Bind(R.id.vp_content)
    ViewPager mVpContent;
    @Bind(R.id.tab_layout)
    DachshundTabLayout tabLayout ;

    private MainTabAdapter mTabAdapter;
    private List<BaseFragment> mFragments;

    @Override
    public String initTitle() {
        return "走势分析" ;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return  R.layout.fragment_analysis ;
    }

    @Override
    protected void loadData() {
        tabLayout.setVisibility(View.VISIBLE);
        // The URL list and the title array in the adapter must stay the same length and order. Tab
        // i is titled from the array's index i.
        mFragments = new ArrayList<>(1);
        mFragments.add(new CjcpTrendFragment("https://m.cjcp.com.cn/zst/cjwssc/",R.dimen.y30));
        mFragments.add(new CjcpTrendFragment("https://m.cjcp.com.cn/zst/cjwssc/index-tianjinssc.html",R.dimen.y30));
        mFragments.add(new CjcpTrendFragment("https://m.cjcp.com.cn/zst/cjwssc/index-ynssc.html",R.dimen.y30));
        mFragments.add(new CjcpTrendFragment("https://m.cjcp.com.cn/zst/cjwssc/index-xjssc.html",R.dimen.y30));

        mTabAdapter = new MainTabAdapter(mFragments, new String[]{"重庆时时彩", "天津时时彩", "云南时时彩","新疆时时彩"}, getChildFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // The offscreen limit equals the page count, 4, so all four web pages stay loaded while
        // the user switches tabs.
        mVpContent.setOffscreenPageLimit(mFragments.size());

        tabLayout.setupWithViewPager(mVpContent);
        // Unselected tab text is dark grey and the selected tab is red.
        tabLayout.setTabTextColors(Color.parseColor("#323232"), Color.parseColor("#E73030"));
        LineMoveIndicator indicator = new LineMoveIndicator(tabLayout);
        tabLayout.setAnimatedIndicator(indicator);

    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Calls onResume on the newly selected child by hand. This lets a page refresh
                // when its tab is shown, since every page stays alive offscreen.
                mFragments.get(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }
}
