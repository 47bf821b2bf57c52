/*
 * Connects WanFaActivity's annotated fields and its click handler to views found by id in the
 * source. bind looks up the pager, the title view and a back button whose debounced clicks call
 * onViewClicked; unbind clears the two fields so the target no longer refers to those views.
 */
package com.mirebex.yqcaibaodian.ui.activity.caipiao1;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

public class WanFaActivity$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.activity.caipiao1.WanFaActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
    target.mVpContent = finder.castView(view, R.id.vp_content, "field 'mVpContent'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    // The back button must exist even though no field keeps it; only its listener holds the
    // target.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mVpContent = null;
    target.mTvTitle = null;
  }
}
