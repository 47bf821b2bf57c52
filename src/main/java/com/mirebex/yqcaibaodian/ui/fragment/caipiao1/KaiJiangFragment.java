/*
 * Shows a swipe-to-refresh, paged list of draw results for the lottery described by a CPKaiJiang.
 * The CPKaiJiang is passed in through the fragment arguments. The base list fragment asks
 * getObservable for each page, extracts rows with getDateList and forwards row taps to
 * onItemClick.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.activity.ZhongJiangActivity;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.KaiJiangAdapter;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.mirebex.yqcaibaodian.ui.paging.CommonIPaging;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import rx.Observable;

/**
 * <p/>
 * 开奖信息列表
 */
@SuppressLint("ValidFragment")
public class KaiJiangFragment extends SwipeRefreshListFragment<CPKaiJiang, CPKaiJiangs> {

    private CPKaiJiang mKaiJiang;

    /**
     * The framework needs this empty constructor to re-create the fragment. It then restores the
     * arguments set by the other constructor.
     */
    public KaiJiangFragment() {
    }

    /**
     * The object is stored in the arguments bundle rather than a field, so it survives
     * re-creation. onCreate reads it back under the same "kaiJiang" key.
     */
    public KaiJiangFragment(CPKaiJiang kaiJiang) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("kaiJiang", kaiJiang);
        setArguments(bundle);
    }

    public enum KaiJiangType {
        ssq, fc3d, qlc, c15x5, df61, kuai3, shishicai, c25x5
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initBaseAdapter, getObservable and onItemClick, because all three
        // read mKaiJiang.
        mKaiJiang = (CPKaiJiang) getArguments().getSerializable("kaiJiang");
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<CPKaiJiang> list) {
        return new KaiJiangAdapter(getActivity(), list, mKaiJiang.getLottery());
    }

    @Override
    protected CommonIPaging<CPKaiJiang, CPKaiJiangs> configIPaging() {
        // The paging helper is built with the values 1 and 15.
        return new CommonIPaging<CPKaiJiang, CPKaiJiangs>(1, 15);
    }

    @Override
    protected Observable<CPKaiJiangs> getObservable(int pageNo, int pageCount) {
        if (mKaiJiang == null) return null;
        // An empty lottery code selects the provincial query by czId; otherwise the national query
        // runs. For example, czId "256" with no lottery calls getKjArea("256", pageNo, pageCount),
        // while lottery "FC_3D" calls getKjNational("FC_3D", pageNo, pageCount).
        if (TextUtils.isEmpty(mKaiJiang.getLottery())) {//省开奖
            return mApiService.getKjArea(mKaiJiang.getCzId(), pageNo, pageCount);
        } else {
            return mApiService.getKjNational(mKaiJiang.getLottery(), pageNo, pageCount);
        }
    }

    @Override
    protected List<CPKaiJiang> getDateList(CPKaiJiangs response) {
        return response.getDataList();
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Only national lotteries open the detail screen, with the tapped row taken from mDataList
        // at index i. Taps on provincial results do nothing.
        if (!TextUtils.isEmpty(mKaiJiang.getLottery())) {
            ZhongJiangActivity.launch(getActivity(), mKaiJiang.getLottery(), mDataList.get(i));
        }
    }

}
