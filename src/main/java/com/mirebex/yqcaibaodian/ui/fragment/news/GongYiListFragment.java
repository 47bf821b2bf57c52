/*
 * Lists "公益" news page by page, with a banner, by giving NewsListFragment the API request for
 * each, sending the page number only.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;

import rx.Observable;

public class GongYiListFragment extends NewsListFragment {

    @Override
    protected Observable<TouTiaoBeans> getObservable(int pageNo, int pageCount) {
        return mApiService.getGongyiList(pageNo);
    }

    @Override
    protected Observable<TouTiaoBeans> getBannerObser() {
        return mApiService.getGongyiBanner();
    }
}
