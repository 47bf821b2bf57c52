/*
 * Binds the ViewPager and tab layout of Analysis310sFragment's layout into its fields, failing
 * with the given description if either id is missing, and nulls both fields on unbind.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class Analysis310sFragment$$ViewBinder<T extends Analysis310sFragment> implements ButterKnife.ViewBinder<T> {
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
