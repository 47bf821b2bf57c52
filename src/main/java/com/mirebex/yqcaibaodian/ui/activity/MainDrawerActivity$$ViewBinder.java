/*
 * Binds MainDrawerActivity's navigation menu, title text and content pager from the inflated
 * layout by id, and clears the same fields again in unbind.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.view.View;

import com.mirebex.yqcaibaodian.R;

public class MainDrawerActivity$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.activity.MainDrawerActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with the quoted field label if its id is missing from the source;
   * otherwise the view is cast to the field's declared type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nav_view, "field 'nvMenu'");
    target.nvMenu = finder.castView(view, R.id.nav_view, "field 'nvMenu'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
    target.mVpContent = finder.castView(view, R.id.vp_content, "field 'mVpContent'");
  }

  @Override public void unbind(T target) {
    target.nvMenu = null;
    target.tvTitle = null;
    target.mVpContent = null;
  }
}
