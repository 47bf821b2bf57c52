/*
 * Connects the five view fields of CpHome2Fragment to their layout ids and later clears them. bind
 * asks the finder to look up each id in source as a required view, then casts it to the field's
 * declared type; the quoted field name is only used to word the finder's error messages. unbind
 * sets every one of these fields back to null, so the fragment must not touch these views after
 * unbinding. Each field keeps its own id, so adding a view means adding a matching lookup here and
 * a matching null in unbind.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;

public class CpHome2Fragment$$ViewBinder<T extends CpHome2Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner, "field 'bgaBanner'");
    target.bgaBanner = finder.castView(view, R.id.banner, "field 'bgaBanner'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRvNews'");
    target.mRvNews = finder.castView(view, R.id.recyclerView, "field 'mRvNews'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.lay_hongqiu, "field 'layRedBall'");
    target.layRedBall = finder.castView(view, R.id.lay_hongqiu, "field 'layRedBall'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radioGroup, "field 'mRadioGroup'");
  }

  @Override
  public void unbind(T target) {
    target.bgaBanner = null;
    target.mRvNews = null;
    target.scrollView = null;
    target.layRedBall = null;
    target.mRadioGroup = null;
  }
}
