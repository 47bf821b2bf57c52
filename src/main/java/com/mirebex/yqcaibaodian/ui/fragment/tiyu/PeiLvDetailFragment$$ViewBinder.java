/*
 * Connects PeiLvDetailFragment to the views of its inflated layout: bind looks up each view by id,
 * casts it to the field's type and stores it in the matching field, and also makes the back icon
 * call onViewClicked. unbind clears those fields again, so bind must run after the layout exists
 * and unbind after it is gone.
 */
package com.mirebex.yqcaibaodian.ui.fragment.tiyu;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

public class PeiLvDetailFragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.tiyu.PeiLvDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails with the given description if the id is absent from the layout,
    // and castView fails if the view is not the field's type; the back icon also gets a debounced
    // click listener.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
    target.mIvAvatar = finder.castView(view, R.id.iv_avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.iv_detail, "field 'mIvDetail'");
    target.mIvDetail = finder.castView(view, R.id.iv_detail, "field 'mIvDetail'");
    view = finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
    // The title bar is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
    target.viewTitleBar = view;
    view = finder.findRequiredView(source, R.id.layoutReload, "field 'mTvReload'");
    target.mTvReload = finder.castView(view, R.id.layoutReload, "field 'mTvReload'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.wv_content, "field 'mWvContent'");
    target.mWvContent = finder.castView(view, R.id.wv_content, "field 'mWvContent'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every bound field keeps the fragment from holding views after its layout is torn
    // down; the click listener set in bind stays on the view itself.
    target.mIvBack = null;
    target.mIvAvatar = null;
    target.mIvDetail = null;
    target.mTvTitle = null;
    target.viewTitleBar = null;
    target.mTvReload = null;
    target.mPbLoading = null;
    target.mWvContent = null;
  }
}
