/*
 * Shows the latest draw results for one region as a single-page swipe-refresh list, with the
 * region picked from the name passed in the arguments. onCreate matches that name against a fixed
 * region table, and loadData later hands the chosen region to getObservable, which picks between
 * the nationwide and the per-region request and passes the stream to the list presenter.
 * getDateList unwraps each response into rows, which the inner adapter draws as a name, an issue
 * line, a row of balls and an optional extra number. Load-more is switched off, so each refresh
 * replaces the list.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.City;
import com.mirebex.yqcaibaodian.model.entity.CitysBean;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.mirebex.yqcaibaodian.ui.presenter.base.SwipeListPresenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hyg.dropdownmenu.DropDownMenu;
import com.hyg.dropdownmenu.DropDownMenuUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class KaiJiangList1Fragment extends SwipeRefreshListFragment<CPKaiJiang, CPKaiJiangs> {
    DropDownMenu mDropDownMenu;

    /**
     * Region whose draws are requested; set in onCreate and again in getKaiJiangList, and read by
     * getObservable to choose the request.
     */
    private City selCity;
    List<City> cityList = new ArrayList<>();

    @SuppressLint("ValidFragment")
    public KaiJiangList1Fragment(String CityName) {
        Bundle bundle = new Bundle();
        bundle.putString("cityName", CityName);
        setArguments(bundle);
    }

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; the arguments
     * bundle still carries the name then.
     */
    public KaiJiangList1Fragment() {
    }

    public static void launch(Activity activity, String CityName) {

        Bundle bundle = new Bundle();
        bundle.putString("cityName", CityName);
        FragmentContainerActivity
                .getInstance()
                .launch(activity, KaiJiangList1Fragment.class, bundle);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Name given by the constructor or by launch; it must be present, since each table name is
        // tested with contains against it.
        String cityName = getArguments().getString("cityName");

        cityList = getCityList();
        // Falls back to the first table entry, "全国", when nothing matches. The first match in
        // table order wins: an argument of "东" picks "广东" before "华东六省".
        selCity = getCityList().get(0);
        for (City item : cityList) {
            if (item.getName().contains(cityName)) {
                selCity = item;
                break;
            }
        }

    }

    @Override
    public String initTitle() {

        return getArguments().getString("cityName");
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<CPKaiJiang> list) {

        return new KaiJiangsAdapter(list);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_pop_list;
    }

    @Override
    protected Observable<CPKaiJiangs> getObservable(int pageNo, int pageCount) {
        if (selCity == null) {
            loadData();
            return null;
        } else if ("全国".equals(selCity.getName())) {

            return mApiService.getOneNewKaiJiang();//开奖公告 最新一期开奖

        } else {

            return mApiService.getAreaOneNewKaiJiang(selCity.getDqId()); //地区开奖
        }

    }


    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

    }

    @Override
    public void initListener() {
        super.initListener();
        // Each region has only one page of results, so load-more is disabled and its listener
        // removed.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnLoadMoreListener(null, null);
    }



    @Override
    public void onPause() {
        // Closes the dropdown before the base pause runs, so no menu is left open when the screen
        // comes back.
        closeMenu();
        super.onPause();
    }

    public void closeMenu() {
        if (mDropDownMenu != null) {

            mDropDownMenu.closeMenu();
        }
    }


    @Override
    protected List<CPKaiJiang> getDateList(CPKaiJiangs CPKaiJiang) {
        return CPKaiJiang.getDataList();
    }

    @Override
    protected void loadData() {

        // Resets paging and puts the list in reset mode before requesting, so the new result set
        // starts the list afresh.
        mIPaging = configIPaging();
        mStateView.showLoading();
        mMode = RefreshMode.reset;
        getKaiJiangList(selCity);

    }

    private void getKaiJiangList(City city) {
        mStateView.showLoading();


        // Records the region before getObservable reads it; mPresenter has to be a
        // SwipeListPresenter for the cast to hold.
        selCity = city;

        ((SwipeListPresenter) mPresenter).getList(getObservable(1, 1));

    }

    private void loadNational() {

        // Fetches the region list, puts "全国" with id "0" at its front to match the fixed table,
        // and fills the dropdown with the names in that order.
        addSubscription(mApiService.getAreas(), new Subscriber<CitysBean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(final CitysBean citysBean) {
                mStateView.showContent();
                cityList = citysBean.getCityList();
                if (cityList != null) {
                    cityList.add(0, new City("全国", "0"));
                    List<String> list = new ArrayList<>();

                    for (City item : cityList) {
                        list.add(item.getName());
                    }

                    DropDownMenuUtils.addTextList(getActivity(), mDropDownMenu, new DropDownMenuUtils.OnMenuClickListener() {
                        @Override
                        public void onMenuClick(int viewPosition, int itemPosition) {
                        }
                    }, list);
                }


            }
        });

    }

    @Override
    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Opens the detail screen for the tapped draw, taken from mDataList at the adapter
        // position.
        KaiJiangActivity.launch(getActivity(), mDataList.get(position));
    }



    /**
     * Fixed region table; its first entry is the fallback used in onCreate, and each id is what
     * getObservable sends as dqId.
     */
    private List<City> getCityList() {
        List<City> list = new ArrayList<>();
        list.add(new City("全国", "0"));
        list.add(new City("广东", "19"));
        list.add(new City("重庆", "23"));
        list.add(new City("华东六省", "100"));
        list.add(new City("上海", "9"));
        list.add(new City("江苏", "10"));
        list.add(new City("浙江", "11"));
        list.add(new City("安徽", "12"));
        list.add(new City("福建", "13"));
        list.add(new City("新疆", "32"));
        list.add(new City("辽宁", "6"));
        list.add(new City("吉林", "7"));
        list.add(new City("黑龙江", "8"));
        list.add(new City("内蒙古", "5"));

        return list;
    }


    class KaiJiangsAdapter extends BaseQuickAdapter<CPKaiJiang, BaseViewHolder> {

        public KaiJiangsAdapter(@Nullable List<CPKaiJiang> data) {
            super(R.layout.item_lottery_cz, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CPKaiJiang item) {
            // An empty czname falls back to a display name chosen from the lottery code, for the
            // three codes handled here.
            if (TextUtils.isEmpty(item.getCzname())) {
                if ("FC_SSQ".equals(item.getLottery())) {
                    helper.setText(R.id.tv_name, "双色球");
                } else if ("FC_3D".equals(item.getLottery())) {
                    helper.setText(R.id.tv_name, "福彩3D");
                } else if ("FC_QLC".equals(item.getLottery())) {
                    helper.setText(R.id.tv_name, "七乐彩");
                }
            } else {
                helper.setText(R.id.tv_name, item.getCzname());
            }

            LinearLayout lay_hongqiu = helper.getView(R.id.lay_hongqiu);

            // Shows the issue and the draw date on one line, for example issue 2 and date d as
            // "第2期    d".
            helper.setText(R.id.tv_time, String.format("第%s期    %s", item.getKjIssue(), item.getKjdate()));


            // Splits the main numbers on runs of spaces: "01 05  12" gives three balls.
            String[] nums = item.getKjznum().split("[ ]+");
            // Rows are reused, so the previous draw's balls are cleared first; without this they
            // would pile up on each rebind.
            lay_hongqiu.removeAllViews();
            for (String num : nums) {

                TextView textView = (TextView) View.inflate(getActivity(), R.layout.textview_hongqiu, null);
                textView.setText(num);
                lay_hongqiu.addView(textView);
            }

            // An empty value, "-1" or "--" hides the extra number; anything else is shown as
            // given.
            if (TextUtils.isEmpty(item.getKjtnum()) || "-1".equals(item.getKjtnum()) || "--".equals(item.getKjtnum())) {
                helper.setVisible(R.id.tv_lanqiu, false);
            } else {
                helper.setVisible(R.id.tv_lanqiu, true);
                helper.setText(R.id.tv_lanqiu, item.getKjtnum());
            }


        }
    }


}
