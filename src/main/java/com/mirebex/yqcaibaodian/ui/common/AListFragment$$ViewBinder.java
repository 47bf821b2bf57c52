/*
 * Fills the three @Bind fields of AListFragment. Each id is looked up in the source view and cast
 * to the field's type, and unbind clears them again. The description strings name the target field
 * for ButterKnife's error message when a required view is missing or has the wrong type.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;

public class AListFragment$$ViewBinder<T extends AListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tip_view, "field 'mTipView'");
        target.mTipView = finder.castView(view, R.id.tip_view, "field 'mTipView'");
        view = finder.findRequiredView(source, R.id.layoutContent, "field 'mFlContent'");
        target.mFlContent = finder.castView(view, R.id.layoutContent, "field 'mFlContent'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRvNews'");
        target.mRvNews = finder.castView(view, R.id.recyclerView, "field 'mRvNews'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields stops the fragment from keeping references to views after they are
        // unbound.
        target.mTipView = null;
        target.mFlContent = null;
        target.mRvNews = null;
    }
}
