/*
 * Shows a static page titled "关于" inside the shared fragment container. launch hands the class to
 * FragmentContainerActivity, the layout comes from fragment_about1, no presenter is created and
 * loadData has nothing to fetch.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao2;

import android.app.Activity;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

public class About1Fragment extends BaseFragment {

    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, About1Fragment.class);
    }

    @Override
    public String initTitle() {
        return "关于";
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_about1;
    }

    @Override
    protected void loadData() {

    }

}
