/*
 * Binds the feedback screen's text field and title view to FeedbackActivity's fields. Each lookup
 * is required, so a missing id fails when bind runs.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_content, "field 'mEtContent'");
        target.mEtContent = finder.castView(view, R.id.et_content, "field 'mEtContent'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    }

    @Override
    public void unbind(T target) {
        // Clearing both fields drops the activity's references to its views.
        target.mEtContent = null;
        target.mTvTitle = null;
    }
}
