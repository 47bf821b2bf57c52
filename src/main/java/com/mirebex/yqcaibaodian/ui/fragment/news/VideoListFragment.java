/*
 * Video variant of NewsListFragment: list pages come from getVideoList by page number, ignoring
 * pageCount, and the banner comes from getVedioBanner.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;

import rx.Observable;

/**
 * 视频
 *
 */
public class VideoListFragment extends NewsListFragment {

    @Override
    protected Observable<TouTiaoBeans> getObservable(int pageNo, int pageCount) {
        return mApiService.getVideoList(pageNo);
    }

    @Override
    protected Observable<TouTiaoBeans> getBannerObser() {
        return mApiService.getVedioBanner();
    }

}
