/*
 * Wires the views of the fragment's layout into its fields and connects the back icon to the
 * fragment's click handler. bind looks up each required id in source and casts it to the field's
 * type. unbind clears the same eight fields, so the fragment holds no views after teardown.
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

public class JCNewsListFragment$$ViewBinder<T extends com.mirebex.yqcaibaodian.ui.fragment.tiyu.JCNewsListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent, so every id
        // here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
        target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
        // The debouncing listener filters out rapid repeated taps before it calls the target's
        // handler.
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
        // The tv_author view is stored in mTvTitle, and the fragment writes page titles into it.
        view = finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
        view = finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
        // The title bar is kept as a plain View, so no cast is needed.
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
        // Clears exactly the fields that bind filled, dropping references to the view tree.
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
