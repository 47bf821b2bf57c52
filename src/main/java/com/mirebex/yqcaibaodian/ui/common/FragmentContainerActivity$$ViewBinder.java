/*
 * Butter Knife binder for FragmentContainerActivity. bind stores the required vp_content view in
 * mVpContent and fails if the layout lacks it, and unbind clears the field.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.NoScrollViewPager;

public class FragmentContainerActivity$$ViewBinder<T extends FragmentContainerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
        target.mVpContent = (NoScrollViewPager) finder.castView(view, R.id.vp_content, "field 'mVpContent'");
    }

    @Override
    public void unbind(T target) {
        target.mVpContent = null;
    }
}
