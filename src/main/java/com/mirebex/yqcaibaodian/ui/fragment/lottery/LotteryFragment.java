/*
 * Shows the newest draw result for a lottery and offers entry points into results by region.
 * loadData fetches a list of latest draws off the main thread and displays the first one through
 * setKaiJiang. The radio buttons then switch among the first three draws. setKaiJiang also records
 * the shown draw in selQiu, which a tap on the result area passes to KaiJiangActivity. Region
 * areas open KaiJiangList1Fragment with a fixed region name. The pending request is cancelled in
 * onDestroy.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.model.entity.City;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.KaiJiangList1Fragment;
import com.mirebex.yqcaibaodian.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主要功能:彩票开奖
 */
public class LotteryFragment extends BaseFragment


{
	/**
	 * Assigned by the generated ViewBinder, which is why these fields are not private.
	 */
	@Bind(R.id.lay_hongqiu) LinearLayout layRedBall;
	@Bind(R.id.radioGroup) RadioGroup mRadioGroup;

	private String   qiuType = "FC_SSQ";          //默认双色球
	/**
	 * Draw handed to KaiJiangActivity on a tap. It starts as a placeholder carrying only the code
	 * FC_SSQ and is replaced each time setKaiJiang runs.
	 */
	private CPKaiJiang selQiu;                   //当前选中的球
	/**
	 * Filled once in initData from the fixed list in getCityList.
	 */
	private List<City>       mCitys;
	/**
	 * Latest draws from the server. It stays null until the first onNext, and the radio listener
	 * uses that to ignore checks made before data arrives.
	 */
	private List<CPKaiJiang> mKaiJiangs;
	private Subscription     mSubscription;

	@Override
	protected BasePresenter createPresenter()
	{
		return null;
	}

	@Override
	public void initData()
	{
		super.initData();
		mCitys = getCityList();
		selQiu = new CPKaiJiang();
		selQiu.setLottery("FC_SSQ");
	}

	@Override
	public void initListener()
	{
		super.initListener();

		// The button is checked before the listener is attached, so this initial check fires no
		// callback. The first draw is shown by loadData instead.
		mRadioGroup.check(R.id.radioButton1);
		mRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) ->
		{
			if (mKaiJiangs == null)return;
			switch (checkedId)
			{
				// Each button picks a fixed position, 0, 1 or 2, and does nothing when the list
				// is shorter.
				case R.id.radioButton1:
					if (mKaiJiangs.size() > 0) setKaiJiang(mKaiJiangs.get(0));
					break;
				case R.id.radioButton2:
					if (mKaiJiangs.size() > 1) setKaiJiang(mKaiJiangs.get(1));
					break;
				case R.id.radioButton3:
					if (mKaiJiangs.size() > 2) setKaiJiang(mKaiJiangs.get(2));
					break;
				default:
					break;
			}
		});
	}

	@Override
	protected int provideContentViewId()
	{
		return R.layout.fragment_lottery;
	}

	@Override
	protected void loadData()
	{
		// The dialog is hidden in onCompleted, in onError, or in onDestroy if the request is still
		// running.
		DialogUtils.showProgressDialog(getActivity(), "请稍后...");
		// The request runs on an io thread and results are delivered on the main thread, which
		// setKaiJiang needs because it changes views.
		mSubscription = ApiRetrofit.getInstance()
				.getApiService()
				.getOneNewKaiJiang()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<CPKaiJiangs>()
				{
					@Override
					public void onCompleted()
					{
						DialogUtils.hideProgressDialog();
					}

					@Override
					public void onError(Throwable throwable)
					{
						DialogUtils.hideProgressDialog();
					}

					@Override
					public void onNext(CPKaiJiangs cpKaiJiangs)
					{
						// A null response or list leaves any earlier mKaiJiangs unchanged. Index 0
						// is shown, which matches radioButton1 being checked in initListener.
						if (cpKaiJiangs!= null && cpKaiJiangs.getDataList() != null)
						{
							mKaiJiangs = cpKaiJiangs.getDataList();
							if (!mKaiJiangs.isEmpty()) setKaiJiang(mKaiJiangs.get(0));
						}
					}
				});
	}

	@Override
	public void onDestroy()
	{
		// Only a request still in progress is cancelled. A finished one has already hidden the
		// dialog in onCompleted or onError.
		if (mSubscription != null && !mSubscription.isUnsubscribed())
		{
			mSubscription.unsubscribe();
			DialogUtils.hideProgressDialog();
		}
		super.onDestroy();
	}

	/**
	 * These ids must match those wired in LotteryFragment$$ViewBinder, since that generated class
	 * is what actually attaches the listeners.
	 */
	@OnClick({R.id.lay_kaijaing, R.id.lay_area1, R.id.lay_area10,R.id.lay_area11,R.id.lay_area12,
			R.id.lay_area2, R.id.lay_area3, R.id.lay_area4, R.id.lay_area5, R.id.lay_area6, R.id.lay_area7, R.id.lay_area8, R.id.lay_area9})
	protected void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.lay_kaijaing:               //开奖
				// selQiu is still the FC_SSQ placeholder if no draw has been shown yet.
				KaiJiangActivity.launch(getActivity(),selQiu);
				break;
			case R.id.lay_area1:               //上海
				KaiJiangList1Fragment.launch(getActivity(),"上海");
				break;
			case R.id.lay_area2:               //广东
				KaiJiangList1Fragment.launch(getActivity(),"广东");
				break;
			case R.id.lay_area3:               //浙江
				KaiJiangList1Fragment.launch(getActivity(),"浙江");
				break;
			case R.id.lay_area4:               //江苏
				KaiJiangList1Fragment.launch(getActivity(),"江苏");
				break;
			case R.id.lay_area5:               //安徽
				KaiJiangList1Fragment.launch(getActivity(),"安徽");
				break;
			case R.id.lay_area6:               //福建
				KaiJiangList1Fragment.launch(getActivity(),"福建");
				break;
			case R.id.lay_area7:               //重庆
				KaiJiangList1Fragment.launch(getActivity(),"重庆");
				break;
			case R.id.lay_area8:               //内蒙古
				KaiJiangList1Fragment.launch(getActivity(),"内蒙古");
				break;
			case R.id.lay_area9:               //辽宁
				KaiJiangList1Fragment.launch(getActivity(),"辽宁");
				break;
			case R.id.lay_area10:               //吉林
				KaiJiangList1Fragment.launch(getActivity(),"吉林");
				break;
			case R.id.lay_area11:               //黑龙江
				KaiJiangList1Fragment.launch(getActivity(),"黑龙江");
				break;
			case R.id.lay_area12:               //新疆
				KaiJiangList1Fragment.launch(getActivity(),"新疆");
				break;
			default:
				break;
		}
	}

	/**
	 * Makes kaiJiang the current selection and rebuilds the result area from its fields.
	 */
	private void setKaiJiang(CPKaiJiang kaiJiang)
	{
		this.selQiu = kaiJiang;
		//开奖号码球
		String[] hongqiu = kaiJiang.getKjznum().split("[ ]+");
		// The old balls are removed first so that switching draws replaces the set instead of
		// appending to it.
		layRedBall.removeAllViews();
		for (String ball : hongqiu)
		{
			// Inflated without a parent, so addView gives each ball the LinearLayout's default
			// layout params.
			TextView tv = (TextView) View.inflate(getActivity(), R.layout.textview_hongqiu,null);
			tv.setText(ball);
			layRedBall.addView(tv);
		}
		//期数  和时间
		setText(R.id.tv_kjqi, String.format("第%s期开奖号码",kaiJiang.getKjIssue()));
		setText(R.id.tv_time1, String.format("%s",kaiJiang.getKjdate()));
		//隐藏或显示 lan球布局
		if ("FC_3D".equals(kaiJiang.getLottery())){
			setVisibility(R.id.lay_lanqiu, View.GONE);
		}else {
			setVisibility(R.id.lay_lanqiu,View.VISIBLE);
			//篮球
			setText(R.id.tv_lanqiu, kaiJiang.getKjtnum());
		}
	}

	/**
	 * Builds a fixed list of twelve region names, each paired with a string code that is used
	 * exactly as written.
	 */
	private List<City> getCityList()
	{
		List<City> cityList = new ArrayList<>();
		cityList.add(new City("上海", "9"));
		cityList.add(new City("广东", "19"));
		cityList.add(new City("浙江", "11"));
		cityList.add(new City("江苏", "10"));
		cityList.add(new City("安徽", "12"));
		cityList.add(new City("福建", "13"));
		cityList.add(new City("重庆", "23"));
		cityList.add(new City("内蒙古", "5"));
		cityList.add(new City("吉林", "7"));
		cityList.add(new City("辽宁", "6"));
		cityList.add(new City("黑龙江", "8"));
		cityList.add(new City("新疆", "32"));
		return cityList;
	}
}
