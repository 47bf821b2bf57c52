/*
 * Looks up the fragment's views in the inflated source by resource id, stores three of them in the
 * target's fields, and gives three layouts a debounced click listener that forwards to the
 * target's OnClick. bind needs the layout to be inflated already, because findRequiredView throws
 * when an id is absent. unbind clears only the three fields.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao7;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;

public class CpHome7Fragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.caipiao7.CpHome7Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only appears in the exception message when the id is missing from
    // source.
    view = finder.findRequiredView(source, R.id.banner, "field 'bgaBanner'");
    target.bgaBanner = finder.castView(view, R.id.banner, "field 'bgaBanner'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRvNews'");
    target.mRvNews = finder.castView(view, R.id.recyclerView, "field 'mRvNews'");
    view = finder.findRequiredView(source, R.id.lay_shijihao, "method 'OnClick'");
    // DebouncingOnClickListener ignores clicks until the current click has been handled, so a
    // quick double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_jisuanqi, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_guolvqi, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Only the field references are nulled; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.bgaBanner = null;
    target.scrollView = null;
    target.mRvNews = null;
  }
}
