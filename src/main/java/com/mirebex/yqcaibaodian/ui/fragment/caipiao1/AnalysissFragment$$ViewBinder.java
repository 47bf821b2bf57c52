/*
 * Finds the pager and the tab layout of AnalysissFragment by id in the source view and casts them
 * to the field types, and unbind sets both fields to null. A missing id makes the lookup fail, and
 * the named field appears in that error.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class AnalysissFragment$$ViewBinder<T extends AnalysissFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
    target.mVpContent = finder.castView(view, R.id.vp_content, "field 'mVpContent'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mVpContent = null;
    target.tabLayout = null;
  }
}
