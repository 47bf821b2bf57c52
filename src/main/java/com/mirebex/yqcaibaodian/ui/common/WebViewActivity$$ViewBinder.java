package com.mirebex.yqcaibaodian.ui.common;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
    target.mTvTitle = (TextView) finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
    view = (View) finder.findRequiredView(source, R.id.lay_load_fail, "field 'viewLoadFail'");
    target.viewLoadFail = view;
    view = (View) finder.findRequiredView(source, R.id.layoutReload, "field 'mTvReload'");
    target.mTvReload = (TextView) finder.castView(view, R.id.layoutReload, "field 'mTvReload'");
    view = (View) finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = (ProgressBar) finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = (View) finder.findRequiredView(source, R.id.wv_content, "field 'mWvContent'");
    target.mWvContent = (WebView) finder.castView(view, R.id.wv_content, "field 'mWvContent'");
  }

  @Override public void unbind(T target) {
    target.mIvBack = null;
    target.mTvTitle = null;
    target.viewLoadFail = null;
    target.mTvReload = null;
    target.mPbLoading = null;
    target.mWvContent = null;
  }
}
