/*
 * Binds the three views in CpHomeFragment's layout to the fragment's fields, and clears them again
 * in unbind.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;

public class CpHomeFragment$$ViewBinder<T extends CpHomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup uses findRequiredView, so a missing id fails here with the quoted field
        // name. castView then casts the view to the field's declared type.
        view = finder.findRequiredView(source, R.id.banner, "field 'bgaBanner'");
        target.bgaBanner = finder.castView(view, R.id.banner, "field 'bgaBanner'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRvNews'");
        target.mRvNews = finder.castView(view, R.id.recyclerView, "field 'mRvNews'");
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields releases the views, so the fragment holds no views after unbinding.
        target.bgaBanner = null;
        target.mRvNews = null;
        target.scrollView = null;
    }
}
