/*
 * Runs a drawer-driven main screen whose content is a pager of eight fragment pages: a home page,
 * six lottery result pages each built from its own result-list address, and a chart page. initData
 * wires the drawer arrow indicator and the navigation menu, and fills the fragment list.
 * initListener then builds the tab adapter from that list, so it needs initData to have run first.
 * Menu picks and the back key both go through showPageItem, which sets the title and switches the
 * pager. The last menu entry is the exception: it opens a separate about screen instead.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.AboutUsFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.About1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.CpHome2Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.Lottery310Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.TrendFragment;
import com.mirebex.yqcaibaodian.ui.view.DrawerArrowDrawable;
import com.chaychan.uikit.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainDrawerActivity extends BaseActivity {

    /**
     * Looked up by id in initData rather than bound, so it stays null until initData runs; the
     * menu listener, the indicator and the back handler all use it.
     */
    DrawerLayout drawer;
    @Bind(R.id.nav_view)
    NavigationView nvMenu;
    @Bind(R.id.tv_title) TextView tvTitle;
    @Bind(R.id.vp_content) NoScrollViewPager mVpContent;

    /**
     * Arrow icon shown in the drawer indicator; its shape follows the drawer's slide offset.
     */
    private DrawerArrowDrawable drawerArrowDrawable;
    private float offset;
    private boolean flipped;

    /**
     * Pager pages in menu order, so index n here is the page that showPageItem(n) selects.
     */
    private List<BaseFragment> mFragments;
    private MainTabAdapter mTabAdapter;

    private int[] mStatusColors = new int[]{
            R.color.color_D33D3C,
            R.color.color_BDBDBD,
            R.color.color_BDBDBD,
            R.color.color_BDBDBD,
            R.color.color_BDBDBD};

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public boolean enableSlideClose() {
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView indicator = (ImageView) findViewById(R.id.drawer_indicator);
        final Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.white));
        indicator.setImageDrawable(drawerArrowDrawable);
        // Maps each menu item to a pager index; nav_10 maps to 8, which has no page and opens the
        // about screen. Every pick, including an unmatched id, closes the drawer and is reported
        // as handled.
        nvMenu.setNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_1:
                    showPageItem(0);
                    break;
                case R.id.nav_2:
                    showPageItem(1);
                    break;
                case R.id.nav_3:
                    showPageItem(2);
                    break;
                case R.id.nav_4:
                    showPageItem(3);
                    break;
                case R.id.nav_6:
                    showPageItem(4);
                    break;
                case R.id.nav_7:
                    showPageItem(5);
                    break;
                case R.id.nav_8:
                    showPageItem(6);
                    break;
                case R.id.nav_9:
                    showPageItem(7);
                    break;
                case R.id.nav_10:
                    // 关于我们
                    showPageItem(8);
                    break;
            }
            drawer.closeDrawer(GravityCompat.START);
            return true;
        });
        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Example: an offset of 0.997 sets flipped to true and 0.003 sets it to false. Any
                // offset in between keeps the last flip state, and the arrow parameter is then
                // updated either way.
                offset = slideOffset;

                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                if (slideOffset >= .995) {
                    flipped = true;
                    drawerArrowDrawable.setFlip(flipped);
                } else if (slideOffset <= .005) {
                    flipped = false;
                    drawerArrowDrawable.setFlip(flipped);
                }
                drawerArrowDrawable.setParameter(offset);
            }
        });
        // Toggles the drawer from the indicator icon, so one tap opens a closed drawer or closes a
        // visible one.
        indicator.setOnClickListener(v -> {
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        //Drawer 的二级 Content 示例
        TextView styleButton = (TextView) findViewById(R.id.indicator_style);
        styleButton.setOnClickListener(v -> {
            AboutUsFragment.launch(this);
        });

        // Fragment 列表
        mFragments = new ArrayList<>(4);
        // Index 0 is the home page, the six result pages follow at 1 to 6, and the chart page sits
        // at 7, matching the cases in showPageItem.
        mFragments.add(new CpHome2Fragment());
        // 双色球
        mFragments.add(new Lottery310Fragment("http://m.310win.com/info/ResultList.aspx?typeid=10"));
        // 超级大乐透
        mFragments.add(new Lottery310Fragment("http://m.310win.com/info/ResultList.aspx?typeid=20"));
        // 福彩3D
        mFragments.add(new Lottery310Fragment("http://m.310win.com/info/ResultList.aspx?typeid=44"));
        // 排列3
        mFragments.add(new Lottery310Fragment("http://m.310win.com/info/ResultList.aspx?typeid=26"));
        // 快3
        mFragments.add(new Lottery310Fragment("http://m.310win.com/info/ResultList.aspx?typeid=123"));
        // 时时彩
        mFragments.add(new Lottery310Fragment("http://m.310win.com/info/ResultList.aspx?typeid=120"));

        mFragments.add(new TrendFragment());  // 图表


    }

    /**
     * Example: showPageItem(3) sets the title for the third lottery page and jumps the pager to
     * index 3. showPageItem(8) only launches the about screen and returns before the pager moves,
     * so the title and page stay as they were. A value outside 0 to 8 changes no title but is
     * still passed to setCurrentItem.
     */
    public void showPageItem(int pageItem){
        switch (pageItem) {
            case 0:
                // 首页
                tvTitle.setText("首页");
                break;
            case 1:
                // 双色球
                tvTitle.setText("双色球");
                break;
            case 2:
                // 超级大乐透
                tvTitle.setText("超级大乐透");
                break;
            case 3:
                // 福彩3D
                tvTitle.setText("福彩3D");
                break;
            case 4:
                // 排列3
                tvTitle.setText("排列3");
                break;
            case 5:
                // 快3
                tvTitle.setText("快3");
                break;
            case 6:
                // 时时彩
                tvTitle.setText("时时彩");
                break;
            case 7:
                // 图表
                tvTitle.setText("图表");
                break;
            case 8:
                About1Fragment.launch(this);
                // 关于我们
                return;
            default:
                break;
        }
        // Passing false switches pages without the smooth-scroll animation.
        mVpContent.setCurrentItem(pageItem, false);
    }

    @Override
    public void initListener() {
        super.initListener();

        //设置Tab
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // Setting the off-screen limit to the fragment count keeps all eight pages alive once
        // created, so switching back to a page does not rebuild it.
        mVpContent.setOffscreenPageLimit(mFragments.size());

        // 默认首页
        showPageItem(0);

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_left_menu_content;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns any other page to the home page, and only
        // leaves the activity from the home page with the drawer closed.
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(mVpContent.getCurrentItem() != 0){
            // 当前不是第一个Fragmnt页面
            showPageItem(0);
        }else{
            super.onBackPressed();
        }
    }


}
