/*
 * Shows the draw history of one lottery code as a single list inside FragmentContainerActivity.
 * launch stores a title and code in the arguments, initTitle and initData read them back,
 * getObservable requests up to 50 entries for that code, and getDateList unwraps the result list
 * from the response body. canLoadMore returns false, so the list is never paged.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.app.Activity;
import android.os.Bundle;

import com.mirebex.yqcaibaodian.model.entity.kaijiang.Lottery;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.LotteryListBean;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.LotteryShowapiAdapter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import rx.Observable;

public class LotteryListFragment extends SwipeRefreshListFragment<Lottery, LotteryListBean>
{
	private String cpCode;

	/**
	 * The bundle keys must match the ones initTitle and initData read.
	 */
	public static void launch(Activity from, String cpName, String cpCode)
	{
		Bundle bundle = new Bundle();
		bundle.putString("cpName", cpName);
		bundle.putString("cpCode", cpCode);
		FragmentContainerActivity.getInstance().launch(from, LotteryListFragment.class, bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public String initTitle()
	{
		return getArguments().getString("cpName");
	}

	@Override
	public void initData()
	{
		super.initData();
		cpCode = getArguments().getString("cpCode");
	}

	@Override
	protected BaseQuickAdapter initBaseAdapter(List<Lottery> list)
	{
		return new LotteryShowapiAdapter(getActivity(), list);
	}

	@Override
	protected Observable<LotteryListBean> getObservable(int pageNo, int pageCount)
	{
		// The paging arguments are ignored. Every load asks for 50 entries for cpCode.
		return mApiService.getKJLotterys(cpCode, 50);
	}

	@Override
	protected List<Lottery> getDateList(LotteryListBean response)
	{
		// Relies on the response having a body and a result list, with no null check here.
		return response.getShowapi_res_body().getResult();
	}

	@Override
	protected boolean canLoadMore()
	{
		return false;
	}
}
