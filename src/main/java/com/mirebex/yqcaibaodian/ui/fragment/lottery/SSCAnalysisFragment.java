/*
 * Shows the draws of one time-based lottery, chosen by its lotCode, fetched in one request and
 * shown through SSCAnalysisAdapter. The lotCode argument, set by launch or by the one-argument
 * constructor, picks both the request and the title. A radio group chooses the analysis type; a
 * change updates the adapter's type and redraws every row without fetching again.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLottery;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLotteryBeans;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.SSCAnalysisAdapter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import rx.Observable;

public class SSCAnalysisFragment extends SwipeRefreshListFragment<SSCLottery, SSCLotteryBeans> {
    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;

    /**
     * Starts as num to match the rb_haoma button that initView checks first; initBaseAdapter
     * passes it into the adapter.
     */
    private SSCAnalysisAdapter.AnalysisType mAnalysisType = SSCAnalysisAdapter.AnalysisType.num;

    public SSCAnalysisFragment() {
    }

    @SuppressLint("ValidFragment")
    public SSCAnalysisFragment(String lotCode) {
        Bundle bundle = new Bundle();
        bundle.putString("lotCode", lotCode);
        setArguments(bundle);
    }

    public static void launch(Activity from, String lotCode) {
        Bundle bundle = new Bundle();
        bundle.putString("lotCode", lotCode);
        FragmentContainerActivity.getInstance()
                .launch(from, SSCAnalysisFragment.class, bundle);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_ssc_analysis;
    }

    @Override
    public String initTitle() {
        // 10002重庆时时彩 10003天津时时彩 10004 新疆时时彩
        String lotCode = getArguments().getString("lotCode");
        // Codes other than these three, and a missing argument, fall back to the general title.
        return "10002".equals(lotCode) ? "重庆时时彩" :
                "10003".equals(lotCode) ? "天津时时彩" :
                        "10004".equals(lotCode) ? "新疆时时彩" : "时时彩";
    }

    @Override
    protected boolean canLoadMore() {
        // Only one page is fetched, so getObservable ignores pageNo and pageCount.
        return false;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        // check runs before the listener is set, so it does not fire the listener; mAnalysisType
        // is already num.
        radioGroup.check(R.id.rb_haoma);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_danshuang:
                    mAnalysisType = SSCAnalysisAdapter.AnalysisType.danshuang;
                    break;
                case R.id.rb_daxiao:
                    mAnalysisType = SSCAnalysisAdapter.AnalysisType.daxiao;
                    break;
                case R.id.rb_haoma:
                    mAnalysisType = SSCAnalysisAdapter.AnalysisType.num;
                    break;
                default:
                    break;
            }
            ((SSCAnalysisAdapter) mAdapter).setmAnalysisType(mAnalysisType);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<SSCLottery> list) {
        return new SSCAnalysisAdapter(getActivity(), mAnalysisType, list);
    }

    @Override
    protected Observable<SSCLotteryBeans> getObservable(int pageNo, int pageCount) {
        // The same lotCode that picks the title picks the data, and a refresh repeats this single
        // request.
        return mApiService.get168SSCLottery(getArguments().getString("lotCode"));
    }

    @Override
    protected List<SSCLottery> getDateList(SSCLotteryBeans response) {
        // The rows shown are the data list inside the response's result.
        return response.getResult().getData();
    }
}
