/*
 * Hosts three result pages in a ViewPager under an animated tab strip. loadData creates the page
 * fragments, their titles and the adapter, then links the tabs to the pager. initView adds a
 * listener that calls onResume on the fragment of each newly selected page. That listener reads
 * mFragments, so it relies on loadData having filled the list before any page is selected.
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
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.KaiJiangList1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.C500LotteryAeraListFragment;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;

import java.util.ArrayList;
import java.util.List;

public class LotterysFragment extends BaseFragment
{
	@Bind(R.id.vp_content) ViewPager mVpContent;
	@Bind(R.id.tab_layout) DachshundTabLayout tabLayout;

	private MainTabAdapter  mTabAdapter;
	private List<BaseFragment> mFragments;

	@Override
	protected BasePresenter createPresenter()
	{
		return null;
	}

	@Override
	protected int provideContentViewId()
	{
		return R.layout.fragment_analysis;
	}

	@Override
	protected void loadData()
	{
		//标题
		tabLayout.setVisibility(View.VISIBLE);
		//内容
		mFragments = new ArrayList<>(1);
		mFragments.add(new KaiJiangList1Fragment("全国"));
		mFragments.add(new C500LotteryAeraListFragment("https://m.500.com/info/kaijiang/dflottery/"));
		mFragments.add(new C500LotteryAeraListFragment("https://m.500.com/info/kaijiang/gplottery/"));

		// Titles are matched to fragments by position, so this array must follow the order of
		// mFragments.
		mTabAdapter = new MainTabAdapter(mFragments, new String[]{"全国", "地方", "高频"}, getChildFragmentManager());
		mVpContent.setAdapter(mTabAdapter);
		// The limit equals the page count of three, so every page stays created while switching
		// tabs.
		mVpContent.setOffscreenPageLimit(mFragments.size());  //预加载;
		tabLayout.setupWithViewPager(mVpContent);

		// The first color is for unselected tab text, the second for the selected tab.
		tabLayout.setTabTextColors(Color.parseColor("#323232"), Color.parseColor("#E73030"));
		LineMoveIndicator indicator = new LineMoveIndicator(tabLayout);
		tabLayout.setAnimatedIndicator(indicator);
	}

	@Override
	public void initView(View rootView)
	{
		super.initView(rootView);

		mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// position indexes mFragments in tab order. Calling onResume directly lets the
				// page react to being shown even though all pages are kept alive.
				mFragments.get(position).onResume();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}
}
