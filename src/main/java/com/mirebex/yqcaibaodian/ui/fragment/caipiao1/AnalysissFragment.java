/*
 * Hosts three AnalysisFragment pages, one per lottery type, in a ViewPager tied to a tab strip.
 * initView registers a page listener first. loadData then builds the page list, the adapter and
 * the tabs. The listener reads mFragments, which loadData fills, and calls onResume on the
 * selected page so that page scrolls back to its top.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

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

public class AnalysissFragment extends BaseFragment {

    @Bind(R.id.vp_content)
    ViewPager mVpContent;
    @Bind(R.id.tab_layout)
    DachshundTabLayout tabLayout;

    private List<BaseFragment> mFragments;
    private MainTabAdapter mTabAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_analysis;
    }

    @Override
    protected void loadData() {
        tabLayout.setVisibility(View.VISIBLE);
        // The capacity of 1 is only a starting size, since the list grows to hold all three pages.
        // Their order has to match the tab titles passed to the adapter.
        mFragments = new ArrayList<>(1);
        mFragments.add(new AnalysisFragment(KaiJiangFragment.KaiJiangType.ssq));
        mFragments.add(new AnalysisFragment(KaiJiangFragment.KaiJiangType.fc3d));
        mFragments.add(new AnalysisFragment(KaiJiangFragment.KaiJiangType.qlc));

        mTabAdapter = new MainTabAdapter(mFragments, new String[]{"双色球", "福彩3D", "七乐彩"}, getChildFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // Sets the limit to the page count so swiping never destroys a page.
        mVpContent.setOffscreenPageLimit(mFragments.size());

        tabLayout.setupWithViewPager(mVpContent);

        // The first colour is for unselected tabs and the second for the selected one.
        tabLayout.setTabTextColors(Color.parseColor("#323232"), Color.parseColor("#E73030"));
        LineMoveIndicator indicator = new LineMoveIndicator(tabLayout);
        tabLayout.setAnimatedIndicator(indicator);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resumes the chosen page directly, which in AnalysisFragment scrolls its content
                // back to the top.
                mFragments.get(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
