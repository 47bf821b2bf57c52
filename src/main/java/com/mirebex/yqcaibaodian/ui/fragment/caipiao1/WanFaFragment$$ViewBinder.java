/*
 * Binds the fragment's mTvContent field to the tv_content view found in the source, and clears it
 * again on unbind.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;

public class WanFaFragment$$ViewBinder<T extends WanFaFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming mTvContent if the layout has no tv_content view.
    view = finder.findRequiredView(source, R.id.tv_content, "field 'mTvContent'");
    target.mTvContent = (TextView) finder.castView(view, R.id.tv_content, "field 'mTvContent'");
  }

  @Override
  public void unbind(T target) {
    target.mTvContent = null;
  }
}
