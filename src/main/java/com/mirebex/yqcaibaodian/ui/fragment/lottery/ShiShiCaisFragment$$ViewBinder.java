/*
 * Butter Knife binder for ShiShiCaisFragment: bind finds the view pager and tab layout in the
 * inflated source and stores them in the fragment's fields, and unbind clears both.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

// Generated code from Butter Knife. Do not modify!
public class ShiShiCaisFragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.lottery.ShiShiCaisFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks the id, and the quoted field name only labels
    // that error.
    view = finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
    target.mVpContent = finder.castView(view, R.id.vp_content, "field 'mVpContent'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
  }

  @Override public void unbind(T target) {
    target.mVpContent = null;
    target.tabLayout = null;
  }
}
