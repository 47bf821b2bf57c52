/*
 * Looks up the four views a SwipeRefreshListFragment needs by id in the given source, casts each
 * to its field type and stores it in the target, then nulls the same four fields on unbind.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;

public class SwipeRefreshListFragment$$ViewBinder<T extends SwipeRefreshListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name is the text used in
    // that failure message.
    view = finder.findRequiredView(source, R.id.tip_view, "field 'mTipView'");
    target.mTipView = (TipView) finder.castView(view, R.id.tip_view, "field 'mTipView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (BGARefreshLayout) finder.castView(view, R.id.refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.layoutContent, "field 'mFlContent'");
    target.mFlContent = (FrameLayout) finder.castView(view, R.id.layoutContent, "field 'mFlContent'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRvNews'");
    target.mRvNews = (PowerfulRecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRvNews'");
  }

  @Override
  public void unbind(T target) {
    target.mTipView = null;
    target.mRefreshLayout = null;
    target.mFlContent = null;
    target.mRvNews = null;
  }
}
