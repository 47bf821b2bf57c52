/*
 * Binds Main2Activity's bottom navigation bar, pager and title fields to views looked up by id in
 * the source, with every lookup required. unbind sets all three fields back to null.
 */
package com.mirebex.yqcaibaodian.ui.activity.caipiao2;

import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;

public class Main2Activity$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.activity.caipiao2.Main2Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bottom_navigation_bar, "field 'mBottomNavigationBar'");
    target.mBottomNavigationBar = finder.castView(view, R.id.bottom_navigation_bar, "field 'mBottomNavigationBar'");
    view = finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
    target.mVpContent = finder.castView(view, R.id.vp_content, "field 'mVpContent'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
  }

  /**
   * Only fields are cleared here; bind attaches no listeners, so there is nothing else to release.
   */
  @Override
  public void unbind(T target) {
    target.mBottomNavigationBar = null;
    target.mVpContent = null;
    target.mTvTitle = null;
  }
}
