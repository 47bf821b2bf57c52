/*
 * Binds the six view fields of AnalysisFragment by finding each required id in the source view and
 * casting it to the field's type, and sets the same six fields back to null in unbind. bind has to
 * run on a view that already holds these ids. A missing id makes findRequiredView fail, and the
 * quoted field name appears in that error.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;

public class AnalysisFragment$$ViewBinder<T extends AnalysisFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup reuses the one local view. The description string is only used in the error
    // raised when the id is absent or the cast fails.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRvNews'");
    target.mRvNews = finder.castView(view, R.id.recyclerView, "field 'mRvNews'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.tv_tubiao1, "field 'mTvTuBiao1'");
    target.mTvTuBiao1 = finder.castView(view, R.id.tv_tubiao1, "field 'mTvTuBiao1'");
    view = finder.findRequiredView(source, R.id.tv_tubiao2, "field 'mTvTuBiao2'");
    target.mTvTuBiao2 = finder.castView(view, R.id.tv_tubiao2, "field 'mTvTuBiao2'");
    view = finder.findRequiredView(source, R.id.tv_tubiao3, "field 'mTvTuBiao3'");
    target.mTvTuBiao3 = finder.castView(view, R.id.tv_tubiao3, "field 'mTvTuBiao3'");
    view = finder.findRequiredView(source, R.id.tv_tubiao4, "field 'mTvTuBiao4'");
    target.mTvTuBiao4 = finder.castView(view, R.id.tv_tubiao4, "field 'mTvTuBiao4'");
  }

  @Override
  public void unbind(T target) {
    // Drops every reference that bind set, so the fragment keeps none of those views after this
    // call.
    target.mRvNews = null;
    target.scrollView = null;
    target.mTvTuBiao1 = null;
    target.mTvTuBiao2 = null;
    target.mTvTuBiao3 = null;
    target.mTvTuBiao4 = null;
  }
}
