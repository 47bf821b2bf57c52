/*
 * Binds the views of the web fragment's layout to its fields and unbinds them again. bind finds
 * each required view by resource id, casts it to the field's type and stores it on the target,
 * then attaches a debounced click handler to the back button that calls onViewClicked. unbind
 * nulls the same eight fields, so each call to bind should be paired with a later call to unbind
 * once the views are gone.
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

public class ZuQiuZiLiaoKuFragment$$ViewBinder<T extends ZuQiuZiLiaoKuFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names both the field and the click method, so a missing iv_back
        // view fails with a message naming both.
        view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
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
        // The tv_author view fills mTvTitle and layoutReload fills mTvReload; the field names and
        // the ids do not match.
        view = (View) finder.findRequiredView(source, R.id.tv_author, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_author, "field 'mTvTitle'");
        // The title bar is kept as a plain View, so it needs no cast.
        view = (View) finder.findRequiredView(source, R.id.lay_title_bar, "field 'viewTitleBar'");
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
        // Nulling every bound field drops the fragment's references to the old view hierarchy; a
        // later bind fills them again.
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
