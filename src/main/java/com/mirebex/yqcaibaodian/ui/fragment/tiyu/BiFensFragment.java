/*
 * Shows three live-score web pages as swipeable tabs under a fixed title. loadData creates one
 * embedded BiFenFragment per page and hands them to MainTabAdapter with the tab labels in the same
 * order. It then links the pager to the tab layout with a moving line indicator. initView adds a
 * page listener that calls onResume on the fragment at the selected index, so mFragments must be
 * filled before a page is selected.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;

import java.util.ArrayList;
import java.util.List;

public class BiFensFragment extends BaseFragment {
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, BiFensFragment.class);
    }

    @Override
    public String initTitle() {
        // The container is expected to show this string as the page title.
        return "比分";
    }
    @Bind(R.id.vp_content)
    ViewPager mVpContent;
    @Bind(R.id.tab_layout)
    DachshundTabLayout tabLayout;
    private MainTabAdapter mTabAdapter;
    private List<BaseFragment> mFragments;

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
        // The one-argument constructor marks each tab so it hides its own title bar and never
        // renames this screen's bar.
        mFragments.add(new BiFenFragment("http://nlive.159cai.com/live/beidan"));
        mFragments.add(new BiFenFragment("http://nlive.159cai.com/live"));
        mFragments.add(new BiFenFragment("http://nlive.159cai.com/live/zucai"));

        // Labels pair with fragments by index: the first label goes with the first page, and so
        // on.
        mTabAdapter = new MainTabAdapter(mFragments, new String[]{"北单","竞彩足球","胜负彩"},getChildFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // The limit equals the page count, 3, so every tab's fragment and web view stay alive
        // while swiping.
        mVpContent.setOffscreenPageLimit(mFragments.size());
        tabLayout.setupWithViewPager(mVpContent);
        // The first color is for unselected tab text, the second for the selected tab.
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
                // The position indexes mFragments in adapter order; for example, swiping to the
                // second tab calls onResume on the second fragment.
                mFragments.get(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
