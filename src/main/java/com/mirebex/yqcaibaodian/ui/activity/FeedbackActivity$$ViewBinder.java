/*
 * Connects FeedbackActivity's view fields to the views with ids et_content and tv_title: bind
 * looks each view up, casts it and assigns it, and unbind sets both fields back to null.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;

public class FeedbackActivity$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.activity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the id is missing from the source, so the
    // layout and the fields must match.
    view = (View) finder.findRequiredView(source, R.id.et_content, "field 'mEtContent'");
    target.mEtContent = (EditText) finder.castView(view, R.id.et_content, "field 'mEtContent'");
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mEtContent = null;
    target.mTvTitle = null;
  }
}
