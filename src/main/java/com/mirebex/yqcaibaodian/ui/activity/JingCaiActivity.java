/*
 * Builds a two-tab screen. initView sets the title and makes the back button finish the activity.
 * initData creates JingCaiListFragment pages with arguments 1 and 2, labels them 足球 and 篮球 through
 * MainTabAdapter, and links the pager to the tab layout with custom normal and selected text
 * colors and a moving line indicator.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.fragment.JingCaiListFragment;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;
import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日竞彩页面（足球、篮球两个标签）
 */

public class JingCaiActivity extends BaseActivity {

	private List<BaseFragment> mFragments;
	private MainTabAdapter mTabAdapter;

	@Bind(R.id.vp_content)
	ViewPager mVpContent;

	@Bind(R.id.tab_layout)
	DachshundTabLayout tabLayout;

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.activity_top_tab_viewpager;
	}

	@Override
	public void initView() {
		((TextView) this.findViewById(R.id.tv_title)).setText("每日竞彩");

		this.findViewById(R.id.iv_back).setOnClickListener((View view) -> {
			JingCaiActivity.this.finish();
		});
	}

	@Override
	public void initData() {
		tabLayout.setVisibility(View.VISIBLE);
		// The initial capacity of 1 is only a hint; the list grows to hold both fragments.
		mFragments = new ArrayList<>(1);
		mFragments.add(new JingCaiListFragment(1));
		mFragments.add(new JingCaiListFragment(2));
		// Titles pair with fragments by index, so the array order must match the order of
		// mFragments.
		mTabAdapter = new MainTabAdapter(mFragments, new String[] { "足球", "篮球" },
				getSupportFragmentManager());
		mVpContent.setAdapter(mTabAdapter);
		// The limit equals the page count, 2, so both fragments stay alive while swiping between
		// them.
		mVpContent.setOffscreenPageLimit(mFragments.size()); // 设置缓存fragment个数
		// Runs after setAdapter so the tabs are built from the adapter's page titles.
		tabLayout.setupWithViewPager(mVpContent);
		tabLayout.setTabTextColors(Color.parseColor("#323232"), Color.parseColor("#E73030"));
		LineMoveIndicator indicator = new LineMoveIndicator(tabLayout);
		tabLayout.setAnimatedIndicator(indicator);
	}

}
