/*
 * Looks up the fragment's views by resource id, assigns them to its fields, and routes back-button
 * clicks to onViewClicked. bind fills eight fields from source through the finder, casting each
 * view to its field type. unbind sets the same eight fields to null so the fragment keeps no
 * references to views after they are released.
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

public class VCLotterDetailFragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.VCLotterDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source, using the description string in the
   * message, so every id listed here must exist in the fragment's layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = finder.<ImageView>castView(view, R.id.iv_back, "field 'mIvBack'");
    // ButterKnife's debouncing listener ignores a click that arrives while the previous one is
    // still being dispatched, so a quick double tap on back calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
    target.mIvAvatar = finder.<ImageView>castView(view, R.id.iv_avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.iv_detail, "field 'mIvDetail'");
    target.mIvDetail = finder.<ImageView>castView(view, R.id.iv_detail, "field 'mIvDetail'");
    // The field mTvTitle is paired with the id tv_author; renaming either side must keep that
    // pairing.
    view = finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
    target.mTvTitle = finder.<TextView>castView(view, R.id.tv_author, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
    // viewTitleBar is declared as a plain View, so it is assigned without a cast.
    target.viewTitleBar = view;
    view = finder.findRequiredView(source, R.id.layoutReload, "field 'mTvReload'");
    target.mTvReload = finder.<TextView>castView(view, R.id.layoutReload, "field 'mTvReload'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.<ProgressBar>castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.wv_content, "field 'mWvContent'");
    target.mWvContent = finder.<WebView>castView(view, R.id.wv_content, "field 'mWvContent'");
  }

  /**
   * Clears exactly the fields set in bind; a field added there needs a matching line here.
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
