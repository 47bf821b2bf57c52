/*
 * Connects a CpHome6Fragment to its inflated layout. bind looks up three views by id and stores
 * them in the fragment's banner, scroll view and description fields, then attaches a click
 * listener to fourteen other views, each of which forwards to the fragment's single OnClick
 * method. unbind clears only the three fields. bind has to run after the layout exists and before
 * those fields are read; the description string given to each lookup names the field or method and
 * is used in the error raised when a required view is missing.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao6;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;

public class CpHome6Fragment$$ViewBinder<T extends CpHome6Fragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local variable is reused for every lookup, since each view is needed only until its
        // field is set or its listener is attached.
        View view;
        view = finder.findRequiredView(source, R.id.banner, "field 'bgaBanner'");
        // castView converts the found view to the field's declared type, so the layout's view at
        // R.id.banner has to be a BGABanner or binding fails here.
        target.bgaBanner = finder.castView(view, R.id.banner, "field 'bgaBanner'");
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
        view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
        target.tvDesc = finder.castView(view, R.id.tv_desc, "field 'tvDesc'");
        // From here on, each id is looked up only to attach a listener; no field keeps these
        // views.
        view = finder.findRequiredView(source, R.id.tv_about, "method 'OnClick'");
        // DebouncingOnClickListener filters rapid repeated taps before calling doClick, so a quick
        // double tap on a row does not open two pages.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is passed through unchanged because OnClick tells the rows apart
                // by view id.
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_setting, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_ssq, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_dlt, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_fc3d, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_pl3, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_qxc, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_qlc, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_cqssc, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_js11x5, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_sfc, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_pl5, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_klpk, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // Last of the fourteen click targets; the id list here must match the ids in the
        // fragment's @OnClick annotation and its switch cases.
        view = finder.findRequiredView(source, R.id.lay_df61, "method 'OnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the three stored fields are cleared; the listeners set in bind stay attached to
        // their views.
        target.bgaBanner = null;
        target.scrollView = null;
        target.tvDesc = null;
    }
}
