/*
 * Pull-to-refresh list of lottery results for one code, which is kept in the fragment arguments
 * under lotCode. The code comes in through launch, which opens this fragment inside the container
 * activity, or through the one-argument constructor. getObservable fetches results for that code,
 * getDateList unwraps the response into the list the adapter shows, and initTitle names the screen
 * from the code.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLottery;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLotteryBeans;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.SSCLotteryAdapter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import rx.Observable;

public class ShiShiCaiFragment extends SwipeRefreshListFragment<SSCLottery, SSCLotteryBeans> {

    public static void launch(Activity from, String lotCode) {
        Bundle bundle = new Bundle();
        bundle.putString("lotCode", lotCode);
        FragmentContainerActivity.getInstance().launch(from, ShiShiCaiFragment.class, bundle);
    }

    /**
     * This constructor sets no arguments, so a lotCode bundle must be in place before
     * getObservable or initTitle runs.
     */
    public ShiShiCaiFragment() {

    }

    @SuppressLint("ValidFragment")
    public ShiShiCaiFragment(String lotCode) {
        Bundle bundle = new Bundle();
        bundle.putString("lotCode", lotCode);
        setArguments(bundle);
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<SSCLottery> datas) {
        return new SSCLotteryAdapter(getActivity(), datas);
    }

    @Override
    protected Observable<SSCLotteryBeans> getObservable(int pageNo, int pageCount) {
        // pageNo and pageCount are ignored, which matches canLoadMore returning false.
        return mApiService.get168SSCLottery(getArguments().getString("lotCode"));
    }

    @Override
    public String initTitle() {
        String lotCode = getArguments().getString("lotCode");

        if ("10002".equals(lotCode))
            return "重庆时时彩";
        if ("10003".equals(lotCode))
            return "天津时时彩";
        if ("10004".equals(lotCode))
            return "新疆时时彩";

        // Any other code, including an absent one, gives an empty title.
        return "";
    }

    @Override
    protected List<SSCLottery> getDateList(SSCLotteryBeans data) {
        return data.getResult().getData();
    }
}
