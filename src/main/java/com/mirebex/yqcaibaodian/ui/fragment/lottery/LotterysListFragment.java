/*
 * Shows the latest draw for each of several lottery codes, which are joined with "|" into one
 * request parameter. It can be embedded using the constructor that takes a code, or opened in
 * FragmentContainerActivity through launch with a title. initData reads the code from the
 * arguments, getObservable requests it, and getDateList unwraps the result list, all as a single
 * page. Tapping a row opens LotteryListFragment for that row's name and code, moving from latest
 * results to one lottery's history.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mirebex.yqcaibaodian.model.entity.kaijiang.Lottery;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.LotteryListBean;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.LotterysShowapiAdapter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import rx.Observable;

/**
 * The lint check is suppressed because of the constructor with a parameter. The code is kept in
 * the arguments bundle, which a fragment re-created through the no-argument constructor still
 * receives.
 */
@SuppressLint("ValidFragment")
public class LotterysListFragment extends SwipeRefreshListFragment<Lottery, LotteryListBean>
{
	/**
	 * Replaced in initData by the argument value.
	 */
	private String cpCode = "";

	public LotterysListFragment()
	{

	}

	/**
	 * Embedded use passes an empty title and only the codes.
	 */
	public LotterysListFragment(String caizhongCode)
	{
		Bundle bundle = new Bundle();
		bundle.putString("caizhongTitle", "");
		bundle.putString("caizhongCode", caizhongCode);
		setArguments(bundle);
	}

	public static void launchQuanGuo(Activity from)
	{
		// The pipe-joined codes are sent as one parameter, giving one row per listed code.
		launch(from, "全国", "ssq|dlt|fc3d|pl3|pl5|qlc|qxc|zcbqc|zcjqc|zcsfc");
	}

	public static void launchKuai3(Activity from)
	{
		launch(from, "快3", "ahk3|bjk3|fjk3|gsk3|gxk3|gzk3|hebk3|hubk3|jlk3|jsk3|jxk3|nmgk3|shk3");
	}

	public static void launchSsc(Activity from)
	{
		launch(from, "时时彩", "cqssc|tjssc|hljssc|xjssc|ynssc");
	}

	public static void launch(Activity from, String caizhongTitle, String caizhongCode)
	{
		Bundle bundle = new Bundle();
		bundle.putString("caizhongTitle", caizhongTitle);
		bundle.putString("caizhongCode", caizhongCode);
		FragmentContainerActivity.getInstance().launch(from, LotterysListFragment.class, bundle);
	}

	@Override
	public String initTitle()
	{
		return getArguments().getString("caizhongTitle");
	}

	@Override
	public void initData()
	{
		super.initData();
		cpCode = getArguments().getString("caizhongCode");
	}

	@Override
	protected BaseQuickAdapter initBaseAdapter(List<Lottery> list)
	{
		return new LotterysShowapiAdapter(getActivity(), list);
	}

	@Override
	protected Observable<LotteryListBean> getObservable(int pageNo, int pageCount)
	{
		// The paging arguments are ignored. One request covers all the joined codes.
		return mApiService.getNewLotterys(cpCode);
	}

	@Override
	protected List<Lottery> getDateList(LotteryListBean response)
	{
		return response.getShowapi_res_body().getResult();
	}

	@Override
	protected boolean canLoadMore()
	{
		return false;
	}

	@Override
	protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i)
	{
		// i indexes mDataList, the base class's loaded rows. The row's name becomes the title of
		// the opened history list and its code becomes the query.
		LotteryListFragment.launch(getActivity(), mDataList.get(i).getName(), mDataList.get(i).getCode());
	}
}
