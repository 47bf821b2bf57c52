/*
 * Extends the list fragment's binder. bind lets the parent bind its views first, then finds and
 * casts the radio group and drop-down menu. unbind clears the parent's fields and then these two.
 * Both ids must exist in the layout, or binding fails.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment$$ViewBinder;
import com.hyg.dropdownmenu.DropDownMenu;

public class C11x5AnalysisFragment$$ViewBinder<T extends C11x5AnalysisFragment> extends SwipeRefreshListFragment$$ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.dropDownMenu, "field 'mDropDownMenu'");
    target.mDropDownMenu = finder.castView(view, R.id.dropDownMenu, "field 'mDropDownMenu'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.radioGroup = null;
    target.mDropDownMenu = null;
  }
}
