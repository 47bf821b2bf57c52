/*
 * Binds three required views from the source into the fragment's tvCache, sb1 and sb2 fields by
 * id, casting each one to the field's type; unbind clears the same three fields.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;

public class AboutUsFragment$$ViewBinder<T extends AboutUsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_clear_cache, "field 'tvCache'");
    target.tvCache = finder.castView(view, R.id.tv_clear_cache, "field 'tvCache'");
    view = finder.findRequiredView(source, R.id.checkbox1, "field 'sb1'");
    target.sb1 = finder.castView(view, R.id.checkbox1, "field 'sb1'");
    view = finder.findRequiredView(source, R.id.checkbox2, "field 'sb2'");
    target.sb2 = finder.castView(view, R.id.checkbox2, "field 'sb2'");
  }

  @Override
  public void unbind(T target) {
    // Drops the fragment's references to these views, so bind must run again before any of them is
    // used.
    target.tvCache = null;
    target.sb1 = null;
    target.sb2 = null;
  }
}
