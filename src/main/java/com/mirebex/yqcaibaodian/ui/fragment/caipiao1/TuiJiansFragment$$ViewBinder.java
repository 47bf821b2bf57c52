/*
 * Binds TuiJiansFragment's view pager and tab layout from the inflated view by id, and clears both
 * fields on unbind. Each field name is passed to findRequiredView so a missing view can be
 * reported by the field it was meant for. Unbind sets the fields to null so the fragment holds no
 * views once its layout is gone.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mirebex.yqcaibaodian.R;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class TuiJiansFragment$$ViewBinder<T extends TuiJiansFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.vp_content, "field 'mVpContent'");
        target.mVpContent = finder.castView(view, R.id.vp_content, "field 'mVpContent'");
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    }

    @Override public void unbind(T target) {
        target.mVpContent = null;
        target.tabLayout = null;
    }
}
