/*
 * Hosts three recommendation pages, one per lottery type, in a view pager under a tab strip.
 * loadData builds the pages and their titles in matching order, attaches them through
 * MainTabAdapter and links the tab layout to the pager. initView registers a listener that calls
 * onResume on each page as it is selected. The pager and tab fields are filled by the generated
 * view binder, and the listener reads mFragments, which loadData fills.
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

public class TuiJiansFragment extends BaseFragment {

    private List<BaseFragment> mFragments;
    private MainTabAdapter mTabAdapter;

    @Bind(R.id.vp_content)
    ViewPager mVpContent;
    @Bind(R.id.tab_layout)
    DachshundTabLayout tabLayout;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this fragment loads no data itself and only arranges its child pages.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_analysis;
    }

    @Override
    protected void loadData() {
        tabLayout.setVisibility(View.VISIBLE);
        mFragments = new ArrayList<>(3);
        mFragments.add(new CPTuiJianFragment(KaiJiangFragment.KaiJiangType.ssq));
        mFragments.add(new CPTuiJianFragment(KaiJiangFragment.KaiJiangType.fc3d));
        mFragments.add(new CPTuiJianFragment(KaiJiangFragment.KaiJiangType.qlc));

        // Titles must follow the order of mFragments, because tab i labels page i.
        mTabAdapter = new MainTabAdapter(mFragments, new String[]{
                "双色球",
                "福彩3D",
                "七乐彩"}, getChildFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // A limit equal to the page count keeps all three pages alive rather than rebuilding them
        // while swiping.
        mVpContent.setOffscreenPageLimit(mFragments.size());
        tabLayout.setupWithViewPager(mVpContent);
        tabLayout.setTabTextColors(Color.parseColor("#323232"), Color.parseColor("#E73030"));
        //add indicator:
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
                // Switching pages does not resume a fragment by itself, so onResume is called
                // directly to let the newly shown page refresh.
                mFragments.get(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
