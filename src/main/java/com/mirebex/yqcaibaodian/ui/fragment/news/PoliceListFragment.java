/*
 * Policy news list with no banner, opened inside the shared container activity. Each page requests
 * policy items by page number only, and the page size is not passed on.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.app.Activity;

import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

import rx.Observable;

/**
 * 政策
 */

public class PoliceListFragment extends NewsListFragment {
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, PoliceListFragment.class);
    }

    @Override
    public String initTitle() {
        return "政策";
    }

    @Override
    protected Observable<TouTiaoBeans> getObservable(int page, int pageCount) {
        return mApiService.getPoliceList(page);
    }

}
