/*
 * Shows one lottery draw on its own screen. launch puts a CPKaiJiang into the intent under
 * "kaiJiang", and initData reads the object back. initData then picks a title from it and hosts a
 * single KaiJiangFragment built from that object inside the view pager. The back button finishes
 * the activity.
 */
package com.mirebex.yqcaibaodian.ui.activity.caipiao1;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment;
import com.chaychan.uikit.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class KaiJiangActivity extends BaseActivity {

    public static final String TAG = KaiJiangActivity.class.getSimpleName();

    private CPKaiJiang mKaiJiang;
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
    public void initData() {
        super.initData();

        // The key must match the one written in launch. The object is dereferenced on the next
        // line, so the activity has to be started with this extra present.
        mKaiJiang = (CPKaiJiang) getIntent().getSerializableExtra("kaiJiang");

        // A non-empty czname wins. Otherwise the lottery code picks the title, so an empty czname
        // with lottery "FC_3D" gives 福彩3D. A code outside the three listed leaves the title the
        // layout set.
        if (TextUtils.isEmpty(mKaiJiang.getCzname())) {
            if ("FC_SSQ".equals(mKaiJiang.getLottery())) {
                mTvTitle.setText("双色球");
            } else if ("FC_3D".equals(mKaiJiang.getLottery())) {
                mTvTitle.setText("福彩3D");
            } else if ("FC_QLC".equals(mKaiJiang.getLottery())) {
                mTvTitle.setText("七乐彩");
            }
        } else {
            mTvTitle.setText(mKaiJiang.getCzname());
        }

        // The list holds exactly one page, so the adapter and the pager show just this fragment.
        mFragments = new ArrayList<>(1);
        mFragments.add(new KaiJiangFragment(mKaiJiang));
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // The limit equals the page count, here 1, so the pager keeps its single page alive.
        mVpContent.setOffscreenPageLimit(mFragments.size());
    }

    /**
     * Callers should enter through this method so the extra key matches what initData reads.
     */
    public static void launch(Activity from, CPKaiJiang kaiJiang) {
        Intent intent = new Intent(from, KaiJiangActivity.class);
        intent.putExtra("kaiJiang", kaiJiang);
        from.startActivity(intent);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
