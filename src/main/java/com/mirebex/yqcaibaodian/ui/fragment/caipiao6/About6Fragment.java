/*
 * Shows a static about page whose only filled-in value is the app version, written into tv_version
 * during initData; it has no presenter and loads nothing.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao6;

import android.app.Activity;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.utils.UIUtils;

public class About6Fragment extends BaseFragment {
    /**
     * 跳转至关于我们界面
     *
     * @param from 从哪里启动
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, About6Fragment.class);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_about6;
    }

    @Override
    public void initData() {
        // The version name gets a "V" prefix and two trailing spaces, so a version name of 2.1
        // shows as "V2.1  ".
        setText(R.id.tv_version, String.format("V%s  ", UIUtils.getVersionName(getActivity())));
    }

    @Override
    protected void loadData() {

    }

    @Override
    public String initTitle() {
        // Fixed title string returned to the base fragment for the page header.
        return "关于我们";
    }
}
