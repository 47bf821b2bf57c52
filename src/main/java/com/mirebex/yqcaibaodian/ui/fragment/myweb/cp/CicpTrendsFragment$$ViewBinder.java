/*
 * Binds the ViewPager and tab layout of CicpTrendsFragment's layout into its fields and nulls them
 * on unbind. If either id is missing, findRequiredView fails.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class CicpTrendsFragment$$ViewBinder<T extends CicpTrendsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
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
