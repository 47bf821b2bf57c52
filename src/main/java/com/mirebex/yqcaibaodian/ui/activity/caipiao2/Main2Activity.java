/*
 * Runs a screen with a bottom tab bar over a pager that holds two web page fragments, each given a
 * fixed address. initData hides the back button, sets the first title, builds the tab bar and then
 * creates the fragment list and adapter. Choosing a tab calls onTabSelected, which uses
 * showPageItem to switch the pager page without animation and set the title for that index. For
 * this to work, tab positions must follow the same order as the fragments.
 */
package com.mirebex.yqcaibaodian.ui.activity.caipiao2;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.JYTHome1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.ZYShengXiaoYunShiFragment;
import com.chaychan.uikit.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-tab screen with zodiac fortune and star sign knowledge pages.
 */
public class Main2Activity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {
    @Bind(R.id.vp_content)
    NoScrollViewPager mVpContent;
    private List<BaseFragment> mFragments;
    private MainTabAdapter mTabAdapter;
    @Bind(R.id.bottom_navigation_bar)
    BottomNavigationBar mBottomNavigationBar;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    private int[] mStatusColors = {R.color.color_D33D3C, R.color.color_3091D8,
            R.color.dialog_positive_color, R.color.color_E053BB, R.color.color_BDBDBD};
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.common_activity_buttom_menu;
    }

    @Override
    public boolean enableSlideClose() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        mTvTitle.setText("生肖运势");
        // setFirstSelectedPosition(0) marks the first tab as active, which matches the pager's
        // starting page 0 and the title set just above.
        InitNavigationBar();
        mFragments = new ArrayList<>(3);
        mFragments.add(new ZYShengXiaoYunShiFragment("https://m.zhouyi.cc/sxyunshi/meizhou/"));
        mFragments.add(new JYTHome1Fragment("https://www.jiyuntang.com/xingzuo/zhishi"));
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // With two pages the limit is 2, so the pager keeps the page that is not shown instead of
        // dropping it.
        mVpContent.setOffscreenPageLimit(mFragments.size());
    }


    /**
     * MODE_FIXED gives each tab an equal share of the bar, and the static background style keeps a
     * single bar colour. Each item uses colorPrimary as its active colour.
     */
    private void InitNavigationBar() {
        mBottomNavigationBar.setTabSelectedListener(this);
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.shengxiao_nor, "生肖运势").setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.drawable.yunshi_nor, "星座知识").setActiveColorResource(R.color.colorPrimary))
                .setFirstSelectedPosition(0)
                .initialise();
    }
    private void setStatusBarColor(int position) {
    }

    /**
     * Jumps straight to the page without a scroll animation, then sets the title by index. An
     * index with no case leaves the previous title in place. For example, selecting tab 1 shows
     * the second fragment and sets its title.
     */
    public void showPageItem(int pageItem) {
        mVpContent.setCurrentItem(pageItem, false);
        setStatusBarColor(pageItem);
        switch (pageItem) {
            case 0:
                mTvTitle.setText("生肖运势");
                break;
            case 1:
                mTvTitle.setText("星座知识");
                break;
            case 2:
                mTvTitle.setText("预测");
                break;
            case 3:
                mTvTitle.setText("分析");
                break;
            case 4:
                mTvTitle.setText("关于我们");
                break;
            case 5:
                mTvTitle.setText("玩法介绍");
                break;
        }
    }
    @Override
    public void onTabSelected(int position) {
        showPageItem(position);
    }
    /**
     * Unselect and reselect need no action, because the page and title already match the selected
     * tab.
     */
    @Override
    public void onTabUnselected(int position) {
    }
    @Override
    public void onTabReselected(int position) {
    }
}
