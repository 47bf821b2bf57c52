/*
 * Binds seven views of TrendFragment to its onViewClick handler, one listener per view id; bind
 * must run against the inflated layout before any tap can be handled.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao2;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mirebex.yqcaibaodian.R;

public class TrendFragment$$ViewBinder<T extends TrendFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void unbind(T target) {
    }

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails with an exception when the id is absent from the layout, naming
        // the handler in its message.
        view = (View) finder.findRequiredView(source, R.id.tv_ssq_hongqiu, "method 'onViewClick'");
        // The debouncing listener drops a click that follows another too quickly, then forwards
        // the view to onViewClick, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.tv_ssq_lanqiu, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.tv_3d_jiben, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.tv_3d_hezhi, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.tv_3d_dingwei, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.tv_3d_kuadu, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        // The ids bound here must match the @OnClick list on onViewClick; an id bound here but
        // left out of its switch would do nothing when tapped.
        view = (View) finder.findRequiredView(source, R.id.tv_qilecai, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

    }
}
