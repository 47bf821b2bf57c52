/*
 * Connects the views of a CjcpShiJiHaoFragment layout to that fragment's fields, and later clears
 * them. bind finds each required view by id in the source, casts it to the field's type and
 * assigns it. The back button also gets a debounced click listener that calls onViewClicked.
 * unbind nulls the same eight fields, so the fragment keeps no view references once its view is
 * gone.
 */
package com.mirebex.yqcaibaodian.ui.fragment.myweb.cp;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

public class CjcpShiJiHaoFragment$$ViewBinder<T extends CjcpShiJiHaoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The description names both the field and the method, so a missing iv_back view produces an
    // error that mentions both bindings.
    View view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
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
    // The id tv_author is bound to the field mTvTitle; the id, not the field name, decides which
    // view is found.
    view = (View) finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
    view = (View) finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
    // viewTitleBar is declared as a plain View, so it is assigned without a cast.
    target.viewTitleBar = view;
    view = (View) finder.findRequiredView(source, R.id.layoutReload, "field 'mTvReload'");
    target.mTvReload = finder.castView(view, R.id.layoutReload, "field 'mTvReload'");
    view = (View) finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = (View) finder.findRequiredView(source, R.id.wv_content, "field 'mWvContent'");
    target.mWvContent = finder.castView(view, R.id.wv_content, "field 'mWvContent'");
  }

  @Override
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
