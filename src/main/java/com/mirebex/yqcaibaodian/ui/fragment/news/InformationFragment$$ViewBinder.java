/*
 * Copies five views from the inflated layout into the matching fields of an InformationFragment on
 * bind, and clears those fields on unbind. Each lookup is required, so a missing id fails at bind
 * time and the message names the field it was meant to fill.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;

public class InformationFragment$$ViewBinder<T extends InformationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a lookup or cast failure points at the
    // declaration it belongs to.
    view = finder.findRequiredView(source, R.id.banner, "field 'bgaBanner'");
    target.bgaBanner = finder.castView(view, R.id.banner, "field 'bgaBanner'");
    view = finder.findRequiredView(source, R.id.lay_caixun, "field 'layCaiXun'");
    target.layCaiXun = finder.castView(view, R.id.lay_caixun, "field 'layCaiXun'");
    view = finder.findRequiredView(source, R.id.lay_football, "field 'layFootBall'");
    target.layFootBall = finder.castView(view, R.id.lay_football, "field 'layFootBall'");
    view = finder.findRequiredView(source, R.id.lay_basketball, "field 'layBasketball'");
    target.layBasketball = finder.castView(view, R.id.lay_basketball, "field 'layBasketball'");
    view = finder.findRequiredView(source, R.id.lay_policy, "field 'layPolicy'");
    target.layPolicy = finder.castView(view, R.id.lay_policy, "field 'layPolicy'");
  }

  @Override 
  public void unbind(T target) {
    // Nulling every bound field drops the fragment's references to the views of a layout that is
    // being torn down.
    target.bgaBanner = null;
    target.layCaiXun = null;
    target.layFootBall = null;
    target.layBasketball = null;
    target.layPolicy = null;
  }
}
