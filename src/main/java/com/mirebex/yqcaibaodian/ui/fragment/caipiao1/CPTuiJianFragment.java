/*
 * Shows a paged, swipe-refresh list of recommendation articles for one lottery type, built on
 * SwipeRefreshListFragment. onCreate reads the type from the arguments and maps it to an API code.
 * The overridden hooks supply the request for a page number, the item list inside each response
 * and the adapter that shows the items. Tapping an item opens its URL in a web view.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.CPTuiJianAdapter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import rx.Observable;

@SuppressLint("ValidFragment")
public class CPTuiJianFragment extends SwipeRefreshListFragment<TouTiaoBean, TouTiaoBeans> {

    /**
     * Overwritten in onCreate: ssq gives FC_SSQ, fc3d gives FC_3D, and anything else, including
     * null, gives FC_QLC.
     */
    private String analysisType = "FC_SSQ";
    private KaiJiangFragment.KaiJiangType kaiJiangType; // 开奖彩票种类

    public CPTuiJianFragment() {
    }

    public CPTuiJianFragment(KaiJiangFragment.KaiJiangType kaiJiangType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("kaiJiangType", kaiJiangType);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments set by the one-argument constructor. With none, getArguments()
        // returns null and this line throws.
        kaiJiangType = (KaiJiangFragment.KaiJiangType)getArguments().getSerializable("kaiJiangType");
        if (kaiJiangType == KaiJiangFragment.KaiJiangType.ssq) {
            analysisType = "FC_SSQ";
        } else if (kaiJiangType == KaiJiangFragment.KaiJiangType.fc3d) {
            analysisType = "FC_3D";
        } else {
            analysisType = "FC_QLC";
        }
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<TouTiaoBean> datas) {
        return new CPTuiJianAdapter(getActivity(), datas);
    }

    @Override
    protected Observable<TouTiaoBeans> getObservable(int pageNo, int pageOffset) {
        // pageOffset is not used here, so only the page number reaches the API.
        return mApiService.getCPAnalysis(analysisType, pageNo);
    }

    @Override
    protected List<TouTiaoBean> getDateList(TouTiaoBeans data) {
        return data.getDataList();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Indexes mDataList from the base class, so position has to follow that list's order.
        CPWebViewActivity.launch(getActivity(), mDataList.get(position).getUrl(), R.dimen.y30);
    }
}
