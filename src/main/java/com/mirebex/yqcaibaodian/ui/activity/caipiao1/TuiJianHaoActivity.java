/*
 * Shows recommended numbers for one lottery kind. launch stores a KaiJiangType under
 * "kaiJiangType", and initData reads it back. initData then sets a title for that type and hosts a
 * single CPTuiJianFragment built with the same type in the view pager. The back button finishes
 * the activity.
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
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.CPTuiJianFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment.KaiJiangType;
import com.chaychan.uikit.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class TuiJianHaoActivity extends BaseActivity {

    public static final String TAG = TuiJianHaoActivity.class.getSimpleName();

    private MainTabAdapter mTabAdapter;
    private List<BaseFragment> mFragments;

    /**
     * Read from the intent in initData. It is null when the activity starts without the extra.
     */
    KaiJiangType kaiJiangType;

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

        kaiJiangType = (KaiJiangType) getIntent().getSerializableExtra("kaiJiangType");
        // Enum constants are compared by identity. A value other than ssq, fc3d or qlc, including
        // null, leaves the layout's title in place.
        if (kaiJiangType == KaiJiangType.ssq) {
            mTvTitle.setText("双色球推荐号");
        } else if (kaiJiangType == KaiJiangType.fc3d) {
            mTvTitle.setText("福彩3D推荐号");
        } else if (kaiJiangType == KaiJiangType.qlc) {
            mTvTitle.setText("七乐彩推荐号");
        }

        mFragments = new ArrayList<>(1);
        // The fragment receives the same type as the title, so both describe one lottery.
        mFragments.add(new CPTuiJianFragment(kaiJiangType));
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // The limit equals the single page count, so the pager keeps that page alive.
        mVpContent.setOffscreenPageLimit(mFragments.size());
    }

    /**
     * Java enums are Serializable, so the value travels in the intent and comes back through
     * getSerializableExtra under the same key.
     */
    public static void launch(Activity from, KaiJiangFragment.KaiJiangType kaiJiangType) {
        Intent intent = new Intent(from, TuiJianHaoActivity.class);
        intent.putExtra("kaiJiangType", kaiJiangType);
        from.startActivity(intent);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
