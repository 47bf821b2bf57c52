/*
 * Binds KaiJiangActivity's views after its layout is inflated. bind finds the view pager and the
 * title text by id, casts each one and stores it in the activity's fields. It then puts a
 * debouncing click listener on the back image that calls onViewClicked. ButterKnife's
 * findRequiredView throws if an id is missing from the layout. unbind clears the two fields again.
 */
package com.mirebex.yqcaibaodian.ui.activity.caipiao1;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.NoScrollViewPager;

public class KaiJiangActivity$$ViewBinder<T extends KaiJiangActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
    target.mVpContent = finder.castView(view, R.id.vp_content, "field 'mVpContent'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  /**
   * Only the two fields are cleared here, and the click listener set in bind stays on the back
   * view.
   */
  @Override
  public void unbind(T target) {
    target.mVpContent = null;
    target.mTvTitle = null;
  }
}
