/*
 * Connects JingCaiActivity's ViewPager and DachshundTabLayout fields to the views with ids
 * vp_content and tab_layout, and unbind sets both to null so the activity stops holding those
 * views.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class JingCaiActivity$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.activity.JingCaiActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
    target.mVpContent = (ViewPager) finder.castView(view, R.id.vp_content, "field 'mVpContent'");
    view = (View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    // castView throws if the view found under tab_layout is not a DachshundTabLayout.
    target.tabLayout = (DachshundTabLayout) finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mVpContent = null;
    target.tabLayout = null;
  }
}
