/*
 * Binds ZhongJiangActivity's red-ball row, prize-list container and title text by id, and nulls
 * those three fields in unbind so the activity stops holding the views.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.view.View;

import com.mirebex.yqcaibaodian.R;

public class ZhongJiangActivity$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.activity.ZhongJiangActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes the lookup fail with the quoted field label before any cast is tried;
   * otherwise each view is cast to its field's declared type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lay_hongqiu, "field 'layRedBall'");
    target.layRedBall = finder.castView(view, R.id.lay_hongqiu, "field 'layRedBall'");
    view = finder.findRequiredView(source, R.id.lay_zhongjiang, "field 'layZhongJiang'");
    target.layZhongJiang = finder.castView(view, R.id.lay_zhongjiang, "field 'layZhongJiang'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.layRedBall = null;
    target.layZhongJiang = null;
    target.tvTitle = null;
  }
}
