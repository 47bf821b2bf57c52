/*
 * Binds the eight view fields of BJSaiCheFragment from its layout and clears them again. bind
 * looks up each id with findRequiredView, casts the view to the field's type, and gives the back
 * button a debounced click listener that calls onViewClicked. unbind sets every field back to null
 * so the fragment keeps no view references once its views are gone. bind has to run before the
 * fragment reads any of these fields.
 */
package com.mirebex.yqcaibaodian.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

public class BJSaiCheFragment$$ViewBinder<T extends BJSaiCheFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // The debouncing listener turns rapid repeated taps on the back button into a single
    // onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
    target.mIvAvatar = (ImageView) finder.castView(view, R.id.iv_avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.iv_detail, "field 'mIvDetail'");
    target.mIvDetail = (ImageView) finder.castView(view, R.id.iv_detail, "field 'mIvDetail'");
    // The title field is bound to the tv_author id, not to an id named after the title.
    view = finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
    target.mTvTitle = (TextView) finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
    target.viewTitleBar = view;
    // The layoutReload id must belong to a TextView, or the castView call fails.
    view = finder.findRequiredView(source, R.id.layoutReload, "field 'mTvReload'");
    target.mTvReload = (TextView) finder.castView(view, R.id.layoutReload, "field 'mTvReload'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = (ProgressBar) finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.wv_content, "field 'mWvContent'");
    target.mWvContent = (WebView) finder.castView(view, R.id.wv_content, "field 'mWvContent'");
  }

  @Override
  public void unbind(T target) {
    // Every field that bind set is cleared here.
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
