/*
 * Hosts one list page selected by an int passed in the intent. launch writes "qiuType", and
 * initData reads it back, picks the title and puts one WanFaListFragment into the view pager. Both
 * branches add the same fragment type, so only the title depends on qiuType. Back finishes the
 * activity.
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
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.WanFaListFragment;
import com.chaychan.uikit.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class QiuActivity extends BaseActivity {

    public static final String TAG = QiuActivity.class.getSimpleName();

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

        mFragments = new ArrayList<>(1);
        // If the extra is missing, the default of 1 applies, so the title is 玩法介绍. Any other
        // value, such as 2, gives 开奖.
        int qiuType = getIntent().getIntExtra("qiuType", 1);
        if (qiuType == 1) {
            mTvTitle.setText("玩法介绍");
            mFragments.add(new WanFaListFragment());
        } else {
            mTvTitle.setText("开奖");
            mFragments.add(new WanFaListFragment());
        }

        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // The limit equals the single page count, so that page is never dropped.
        mVpContent.setOffscreenPageLimit(mFragments.size());
    }

    /**
     * Writes the same "qiuType" key that initData reads.
     */
    public static void launch(Activity from, int qiuType) {
        Intent intent = new Intent(from, QiuActivity.class);
        intent.putExtra("qiuType", qiuType);
        from.startActivity(intent);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
