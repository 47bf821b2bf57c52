/*
 * Extends the list fragment's binder: the base binds its list views first and then radioGroup is
 * bound, while unbind clears the base fields and then radioGroup.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment$$ViewBinder;

public class SSCAnalysisFragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.lottery.SSCAnalysisFragment> extends SwipeRefreshListFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.radioGroup = null;
  }
}
