/*
 * Attaches the fragment's views after its layout is inflated. bind looks up each required id in
 * the source, casts the view to its field type and stores it on the target fragment, and wires the
 * back image to onViewClicked. unbind clears those same eight fields, so the fragment stops
 * holding the views.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

// Generated code from Butter Knife. Do not modify!
public class SuanMing3Fragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.myweb.suanming.SuanMing3Fragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is absent, so every id below
   * must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // Butter Knife's DebouncingOnClickListener ignores clicks that arrive before its reset runs,
    // so a fast double tap calls onViewClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onViewClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
    target.mIvAvatar = (ImageView) finder.castView(view, R.id.iv_avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.iv_detail, "field 'mIvDetail'");
    target.mIvDetail = (ImageView) finder.castView(view, R.id.iv_detail, "field 'mIvDetail'");
    view = finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
    target.mTvTitle = (TextView) finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
    // Stored as a plain View with no cast, because it is only shown or hidden.
    view = finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
    target.viewTitleBar = view;
    view = finder.findRequiredView(source, R.id.layoutReload, "field 'mTvReload'");
    target.mTvReload = (TextView) finder.castView(view, R.id.layoutReload, "field 'mTvReload'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = (ProgressBar) finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.wv_content, "field 'mWvContent'");
    target.mWvContent = (WebView) finder.castView(view, R.id.wv_content, "field 'mWvContent'");
  }

  /**
   * Nulls each field that bind set, so nothing keeps a reference to the old layout after
   * unbinding.
   */
  @Override public void unbind(T target) {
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
