/*
 * Lists lottery types from mApiService.getCaiZhongs in a single page and drops entries whose code
 * is in a fixed exclusion list before the base class handles the response. getObservable ignores
 * the page arguments and canLoadMore is false, so a refresh reloads the full list. Tapping an item
 * opens LotteryListFragment with that item's description and code.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.app.Activity;
import android.view.View;

import com.mirebex.yqcaibaodian.model.entity.kaijiang.CaiZhogn;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CaiZhongListBean;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.CaiZhongShowapiAdapter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class CaiZhongFragment extends SwipeRefreshListFragment<CaiZhogn, CaiZhongListBean> {

    /**
     * Opens this fragment inside FragmentContainerActivity from the given activity.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, CaiZhongFragment.class);
    }

    @Override
    public String initTitle() {
        return "彩票类型";
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<CaiZhogn> list) {
        return new CaiZhongShowapiAdapter(getActivity(), list);
    }

    @Override
    protected Observable<CaiZhongListBean> getObservable(int pageNo, int pageCount) {
        return mApiService.getCaiZhongs();
    }

    @Override
    public void onGetSwipeListSuccess(CaiZhongListBean response) {
        List<CaiZhogn> caiZhogns = response.getShowapi_res_body().getResult();
        // Matches are collected first and removed in a second loop, because removing during the
        // for-each would throw ConcurrentModificationException. The removal edits the list that
        // getResult returned, and getDateList reads getResult again later, so the filter only
        // holds while that getter returns the same list object.
        List<CaiZhogn> caiZhognsDel = new ArrayList<>();
        for (CaiZhogn caiZhogn : caiZhogns) {
            String code = caiZhogn.getCode();
            if ("inffc5".equals(code) || "viffc5".equals(code) || "aukeno".equals(code)
                    || "cakeno".equals(code) || "cwkeno".equals(code) || "twbingo".equals(code)
                    || "mlaft".equals(code) || "hk6".equals(code)) {
                caiZhognsDel.add(caiZhogn);
            }
        }
        for (CaiZhogn caiZhogn : caiZhognsDel) {
            // remove(Object) takes out the first element equal to caiZhogn by equals.
            caiZhogns.remove(caiZhogn);
        }
        super.onGetSwipeListSuccess(response);

    }

    @Override
    protected List<CaiZhogn> getDateList(CaiZhongListBean response) {
        return response.getShowapi_res_body().getResult();
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Uses the tapped position as an index into the inherited mDataList to pick the
        // description and code passed on.
        LotteryListFragment.launch(getActivity(), mDataList.get(position).getDescr(), mDataList.get(position).getCode());
    }
}
