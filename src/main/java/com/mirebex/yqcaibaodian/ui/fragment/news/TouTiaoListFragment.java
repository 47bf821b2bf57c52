/*
 * Information list that reuses NewsListFragment and only supplies its title and data.
 * getObservable asks mApiService for the given page of items and getBannerObser for the banner;
 * pageCount is not passed on.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.app.Activity;

import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

import rx.Observable;

/**
 * 头条
 *
 */
public class TouTiaoListFragment extends NewsListFragment {

    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, TouTiaoListFragment.class);
    }

    @Override
    public String initTitle() {
        return "资讯";
    }

    @Override
    protected Observable<TouTiaoBeans> getObservable(int pageNo, int pageCount) {
        return mApiService.getTouTiaoList(pageNo);
    }

    @Override
    protected Observable<TouTiaoBeans> getBannerObser() {
        return mApiService.getTouTiaoBanner();
    }

}
