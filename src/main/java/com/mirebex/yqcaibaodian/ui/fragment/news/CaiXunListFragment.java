/*
 * Lists "彩讯" news items page by page, with a banner fetched by a separate call. NewsListFragment
 * supplies the list and banner handling, and this class supplies only the title and the two API
 * requests.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.app.Activity;

import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

import rx.Observable;

public class CaiXunListFragment extends NewsListFragment {

    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, CaiXunListFragment.class);
    }

    @Override
    public String initTitle() {
        return "彩讯";
    }

    @Override
    protected Observable<TouTiaoBeans> getObservable(int pageNo, int pageCount) {
        // Only the page number is sent. pageCount is ignored.
        return mApiService.getCaixunaoList(pageNo);
    }

    @Override
    protected Observable<TouTiaoBeans> getBannerObser() {
        return mApiService.getCaixunBanner();
    }
}
