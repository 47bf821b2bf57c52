/*
 * Shows three ShiShiCaiFragment result lists in a swipeable pager under an animated tab strip, one
 * list per code. loadData builds the pages and hands them, with their titles, to an adapter on the
 * child fragment manager, then links the tab layout to the pager. initView adds a listener that
 * calls onResume on the selected page. The listener reads mFragments, which is set only in
 * loadData, so no page may be selected before loadData has run.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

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

public class ShiShiCaisFragment extends BaseFragment {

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
        mFragments = new ArrayList<>(1);

        mFragments.add(new ShiShiCaiFragment("10002"));
        mFragments.add(new ShiShiCaiFragment("10003"));
        mFragments.add(new ShiShiCaiFragment("10004"));

        // Titles are matched to pages by index, and they equal what ShiShiCaiFragment.initTitle
        // returns for the same codes.
        mTabAdapter = new MainTabAdapter(mFragments, new String[]{"重庆时时彩", "天津时时彩", "新疆时时彩"}, getChildFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // A limit of 3 with three pages keeps all of them alive, so switching tabs does not
        // recreate them.
        mVpContent.setOffscreenPageLimit(mFragments.size());

        tabLayout.setupWithViewPager(mVpContent);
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
                mFragments.get(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
