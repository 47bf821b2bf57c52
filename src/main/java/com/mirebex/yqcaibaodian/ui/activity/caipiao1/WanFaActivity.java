/*
 * Shows one page of play rules, chosen by the lottery type sent in the launching intent. launch
 * stores the type as a Serializable extra; initData reads it back under the same key, sets the
 * title and builds a single fragment, then hands the list to a tab adapter on the pager. That
 * fragment is a web page for most types and a local rules fragment for one type. The back button
 * closes the screen.
 */
package com.mirebex.yqcaibaodian.ui.activity.caipiao1;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.fragment.CPWebViewFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.WanFaFragment;
import com.chaychan.uikit.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rules of play for the lottery type passed in the intent.
 */
public class WanFaActivity extends BaseActivity {
    public static final String TAG = WanFaActivity.class.getSimpleName();
    @Bind(R.id.vp_content)
    NoScrollViewPager mVpContent;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    /**
     * Holds at most one fragment; initData fills it before the adapter receives it.
     */
    private List<BaseFragment> mFragments;
    KaiJiangFragment.KaiJiangType kaiJiangType;
    private MainTabAdapter mTabAdapter;

    /**
     * Enum values are Serializable, so the type travels as a Serializable extra; the key here must
     * stay equal to the one initData reads.
     */
    public static void launch(Activity from, KaiJiangFragment.KaiJiangType type) {
        Intent intent = new Intent(from, WanFaActivity.class);
        intent.putExtra("kaiJiangType", type);
        from.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.common_activity_content;
    }

    @Override
    public void initData() {
        super.initData();
        mFragments = new ArrayList<>(1);
        // If the activity was started without this extra, the result is null, and null matches
        // none of the branches below.
        kaiJiangType = (KaiJiangFragment.KaiJiangType) getIntent().getSerializableExtra("kaiJiangType");
        // Each branch sets the title and adds exactly one fragment. A type not listed here, or
        // null, adds nothing and leaves the title as the layout set it.
        if (kaiJiangType == KaiJiangFragment.KaiJiangType.ssq) {
            mTvTitle.setText("双色球");
            mFragments.add(new CPWebViewFragment("http://m.500.com/lottery/help/ssq_help.html?0_ala_h5baidu", R.dimen.y32));
        }else if (kaiJiangType == KaiJiangFragment.KaiJiangType.fc3d) {
            mTvTitle.setText("福彩3D");
            mFragments.add(new CPWebViewFragment("http://m.500.com/lottery/help/sd_help.html?0_ala_h5baidu", R.dimen.y32));
        }else if (kaiJiangType == KaiJiangFragment.KaiJiangType.qlc) {
            mTvTitle.setText("七乐彩");
            mFragments.add(new CPWebViewFragment("http://m.500.com/lottery/help/qlc_help.html?0_ala_h5baidu", R.dimen.y32));
        }else if (kaiJiangType == KaiJiangFragment.KaiJiangType.c15x5) {
            mTvTitle.setText("15选5");
            mFragments.add(new CPWebViewFragment("https://m.aicai.com/page/help/bet/fc15x5.jsp?agentId=1&vt=5", R.dimen.y32));
        }else if (kaiJiangType == KaiJiangFragment.KaiJiangType.df61) {
            mTvTitle.setText("东方6+1");
            // This type builds a local fragment from the type itself instead of loading a web
            // page.
            mFragments.add(new WanFaFragment(KaiJiangFragment.KaiJiangType.df61));
        }else if (kaiJiangType == KaiJiangFragment.KaiJiangType.kuai3) {
            mTvTitle.setText("快3");
            mFragments.add(new CPWebViewFragment("https://mobile.9188.com/app/doc/lottery_rule/xink3.html", R.dimen.y32));
        }else if (kaiJiangType == KaiJiangFragment.KaiJiangType.shishicai) {
            mTvTitle.setText("时时彩");
            mFragments.add(new CPWebViewFragment("http://m.500.com/lottery/help/ssc_help.html?0_ala_h5baidu", R.dimen.y32));
        }else if (kaiJiangType == KaiJiangFragment.KaiJiangType.c25x5) {
            mTvTitle.setText("25选5");
            mFragments.add(new CPWebViewFragment("https://m.aicai.com/page/help/bet/area/anhui_25x5.jsp?agentId=232752&vt=5", R.dimen.y32));
        }
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // The limit follows the list size, so it is 1 for any listed type and 0 when nothing was
        // added.
        mVpContent.setOffscreenPageLimit(mFragments.size());
    }


    /**
     * Bound to the back button, whose clicks are debounced.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
