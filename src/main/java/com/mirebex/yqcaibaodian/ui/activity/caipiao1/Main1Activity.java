/*
 * Runs the main screen. A SpringMenu slides in from the left with section buttons. onClick maps
 * each button to a page index, and showPageItem switches the non-scrolling view pager to that page
 * and sets the matching title. Every touch event is routed through the menu. Back returns to page
 * 0 before it leaves the activity. initData must run before the other methods, since it creates
 * mSpringMenu and mFragments.
 */
package com.mirebex.yqcaibaodian.ui.activity.caipiao1;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.AboutUsFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.AnalysissFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.CpHomeFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.TouTiaoListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.WanFaListFragment;
import com.chaychan.uikit.NoScrollViewPager;
import com.facebook.rebound.SpringConfig;
import com.jpeng.jpspringmenu.MenuListener;
import com.jpeng.jpspringmenu.SpringMenu;

import java.util.ArrayList;
import java.util.List;

public class Main1Activity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = Main1Activity.class.getSimpleName();

    /**
     * Created in initData. showPageItem, onViewClicked and dispatchTouchEvent all dereference it.
     */
    SpringMenu mSpringMenu;

    private MainTabAdapter mTabAdapter;
    private List<BaseFragment> mFragments;

    @Bind(R.id.vp_content)
    NoScrollViewPager mVpContent;
    @Bind(R.id.tv_title)
    TextView mTvTitle;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.common_activity_content;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        super.initData();


        // The shared layout's back image is reused as the menu opener, so only its icon is
        // replaced; its click still reaches onViewClicked through the binder.
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setImageResource(R.drawable.home_banner_ppo);

        mSpringMenu = new SpringMenu(this, R.layout.menu_home_left);
        mSpringMenu.setFadeEnable(true);
        // Sets the spring for the menu's child animation with Origami tension 20 and friction 5.
        mSpringMenu.setChildSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(20, 5));
        mSpringMenu.setDragOffset(0.1f);
        mSpringMenu.setMenuWidth(0.6f);
        mSpringMenu.findViewById(R.id.btn_home).setOnClickListener(this);
        mSpringMenu.findViewById(R.id.btn_information).setOnClickListener(this);
        mSpringMenu.findViewById(R.id.btn_lottery).setOnClickListener(this);
        mSpringMenu.findViewById(R.id.btn_analysis).setOnClickListener(this);
        mSpringMenu.findViewById(R.id.btn_lucky).setOnClickListener(this);
        mSpringMenu.findViewById(R.id.btn_about_us).setOnClickListener(this);
        mSpringMenu.findViewById(R.id.btn_wanfajieshao).setOnClickListener(this);

        mSpringMenu.setMenuListener(new MenuListener() {
            @Override
            public void onMenuOpen() {

            }

            @Override
            public void onMenuClose() {
                // mFragments is assigned further down in initData. This is safe because the
                // listener reads it only when the menu closes. Only page 0 (CpHomeFragment) and
                // page 4 (AboutUsFragment) get onResume called by hand here; the other pages get
                // no call.
                int item = mVpContent.getCurrentItem();
                if (item == 0 || item == 4) {
                    mFragments.get(item).onResume();
                }
            }

            @Override
            public void onProgressUpdate(float progress, boolean isOpened) {

            }
        });


        mTvTitle.setText("首页");


        // The position in this list is the page index used by showPageItem, onClick, onBackPressed
        // and the menu-close listener. Going from 0 to 5 the pages are home, news, draw list,
        // analysis, about us and rules, so reordering the list breaks all four. The ArrayList
        // grows past its initial capacity of 1.
        mFragments = new ArrayList<>(1);
        mFragments.add(new CpHomeFragment());
        mFragments.add(new TouTiaoListFragment());
        mFragments.add(new KaiJiangListFragment());
        mFragments.add(new AnalysissFragment());
        mFragments.add(new AboutUsFragment());
        mFragments.add(new WanFaListFragment());
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // A limit of 6 is at least the page count minus one, so no page is destroyed when the user
        // jumps between sections.
        mVpContent.setOffscreenPageLimit(mFragments.size());
    }

    /**
     * Closes the menu first if it is open, then jumps without animation. The title follows the
     * index, so showPageItem(2) shows 开奖. An index outside 0..5 leaves the title unchanged.
     */
    public void showPageItem(int pageItem) {
        if (mSpringMenu.isOpened()) {
            mSpringMenu.closeMenu();
        }
        mVpContent.setCurrentItem(pageItem, false);
        switch (pageItem) {
            case 0:
                mTvTitle.setText("首页");
                break;
            case 1:
                mTvTitle.setText("资讯");
                break;
            case 2:
                mTvTitle.setText("开奖");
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

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // Opening the menu is the only action of the top-left image on this screen.
        mSpringMenu.openMenu();

    }

    /**
     * super.dispatchTouchEvent is not called here, so whether the content views get a touch
     * depends on the menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //将触摸事件分发给SpringMenu
        return mSpringMenu.dispatchTouchEvent(ev);
    }

    /**
     * Each menu button's id maps to a fixed page index that matches the order of mFragments. An id
     * without a case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                showPageItem(0);
                break;
            case R.id.btn_information:
                showPageItem(1);
                break;
            case R.id.btn_lottery:
                showPageItem(2);
                break;
            case R.id.btn_analysis:
                showPageItem(3);
                break;
            case R.id.btn_about_us:
                showPageItem(4);
                break;
            case R.id.btn_wanfajieshao:
                showPageItem(5);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From any page other than 0, back shows the home page and calls its onResume by hand. For
        // example, on page 3 the first back press shows 首页 and the second one exits.
        if (mVpContent.getCurrentItem() != 0) {
            showPageItem(0);
            mFragments.get(0).onResume();
        } else {
            super.onBackPressed();
        }
    }
}
