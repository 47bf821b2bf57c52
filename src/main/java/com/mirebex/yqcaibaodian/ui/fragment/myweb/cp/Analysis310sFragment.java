/*
 * Shows four article lists as swipeable tabs under a DachshundTabLayout. loadData builds one
 * NewsList310Fragment per article type, gives the list and four matching titles to MainTabAdapter
 * over the child fragment manager, and links the tab layout to the pager. initView adds a page
 * listener that calls onResume on the fragment at the newly selected position. That listener
 * relies on mFragments having the same order as the adapter's pages.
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

@SuppressWarnings("all")
public class Analysis310sFragment extends BaseFragment {

    @Bind(R.id.vp_content)
    ViewPager mVpContent;
    private MainTabAdapter mTabAdapter;
    private List<BaseFragment> mFragments;

    @Bind(R.id.tab_layout)
    DachshundTabLayout tabLayout;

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
        // The four lists differ only in the articleType query value, 0 to 3, and match by position
        // the titles passed to the adapter.
        mFragments.add(new NewsList310Fragment("http://m.310win.com/Trade/Info/ArticleList.aspx?articleType=0"));
        mFragments.add(new NewsList310Fragment("http://m.310win.com/Trade/Info/ArticleList.aspx?articleType=1"));
        mFragments.add(new NewsList310Fragment("http://m.310win.com/Trade/Info/ArticleList.aspx?articleType=2"));
        mFragments.add(new NewsList310Fragment("http://m.310win.com/Trade/Info/ArticleList.aspx?articleType=3"));
        mTabAdapter = new MainTabAdapter(mFragments, new String[]{"全部", "足球", "篮球", "数字彩"}, getChildFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // A limit equal to the page count, here 4, keeps every tab's fragment alive, so switching
        // tabs does not rebuild the lists.
        mVpContent.setOffscreenPageLimit(mFragments.size());
        tabLayout.setupWithViewPager(mVpContent);

        // Unselected tabs use the first colour and the selected tab uses the second.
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

            // Because every page stays alive, a swipe does not run the selected fragment's
            // onResume, so it is called here by hand; mFragments must already be filled by
            // loadData.
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) mFragments.get(position)).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
