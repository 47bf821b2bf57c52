/*
 * Connects the fragment's view fields to the views of a ButterKnife source. bind looks up each
 * required id, casts it to the field's type, stores it in the target, and wires the back button to
 * onViewClicked. unbind nulls the same eight fields, so the fragment stops holding views it can no
 * longer use.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

public class ShiYunDaoDetailFragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.ShiYunDaoDetailFragment> implements ButterKnife.ViewBinder<T> {
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the source; the quoted description only
    // serves to name the field in that error.
    view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // The debouncing listener drops clicks that arrive before the previous one is handled, so a
    // rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
    target.mIvAvatar = finder.castView(view, R.id.iv_avatar, "field 'mIvAvatar'");
    view = (View) finder.findRequiredView(source, R.id.iv_detail, "field 'mIvDetail'");
    target.mIvDetail = finder.castView(view, R.id.iv_detail, "field 'mIvDetail'");
    // The tv_author view is what the fragment calls mTvTitle, and it shows the page title.
    view = (View) finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
    // The title bar is kept as a plain View with no cast, because the fragment only toggles its
    // visibility.
    view = (View) finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
    target.viewTitleBar = view;
    view = (View) finder.findRequiredView(source, R.id.layoutReload, "field 'mTvReload'");
    target.mTvReload = finder.castView(view, R.id.layoutReload, "field 'mTvReload'");
    view = (View) finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = (View) finder.findRequiredView(source, R.id.wv_content, "field 'mWvContent'");
    target.mWvContent = finder.castView(view, R.id.wv_content, "field 'mWvContent'");
  }

  public void unbind(T target) {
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
