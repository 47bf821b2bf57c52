/*
 * Shows the latest lottery draw results for a region in a pull-to-refresh list, with a drop-down
 * menu for choosing the region. loadData first fetches the area list and puts a "全国" (nationwide)
 * entry with id "0" at the front. It then fills the drop-down with the area names and requests
 * results for that first entry straight away. Choosing another entry calls getKaiJiangList, which
 * stores the area in selCity and passes getObservable's stream to the presenter. getObservable
 * picks the nationwide or the per-area endpoint, and falls back to loadData while no area is set.
 * Tapping a row opens that draw's detail screen.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.app.Activity;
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

public class KaiJiangListFragment extends SwipeRefreshListFragment<CPKaiJiang, CPKaiJiangs> {

    /**
     * Opens this fragment inside the shared container activity, so callers never create the
     * fragment themselves.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, KaiJiangListFragment.class);
    }

    @Override
    public String initTitle() {
        return "开奖";
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<CPKaiJiang> list) {
        return new KaiJiangsAdapter(list);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_pop_list;
    }

    /**
     * Assigned in initView, and closeMenu checks it for null before using it.
     */
    DropDownMenu mDropDownMenu;
    /**
     * Area whose results are shown. It is null until the area list has loaded, and getObservable
     * treats that null as the cue to load the areas first.
     */
    private City selCity;

    @Override
    protected Observable<CPKaiJiangs> getObservable(int mPage, int pageCount) {
        // No area chosen yet: load the area list first, which then selects one
        if (selCity == null) {
            loadData();
            return null;
        }
        // The choice is made by display name: the prepended "全国" entry goes to the nationwide
        // call, and every other entry sends its area id.
        if ("全国".equals(selCity.getName())) {
            return mApiService.getOneNewKaiJiang();
        } else {
            return mApiService.getAreaOneNewKaiJiang(selCity.getDqId());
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
        // Each area has a single result set, so load-more is switched off and its listener is
        // removed.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnLoadMoreListener(null, null);
    }

    @Override
    public void onPause() {
        // Closes the drop-down before pausing so that an open menu is not still covering the list
        // when the fragment comes back.
        closeMenu();
        super.onPause();
    }

    public void closeMenu() {
        if (mDropDownMenu != null)
            mDropDownMenu.closeMenu();
    }

    @Override
    protected List<CPKaiJiang> getDateList(CPKaiJiangs response) {
        return response.getDataList();
    }

    @Override
    protected void loadData() {
        // Resets paging and sets reset mode so the first results replace the list instead of being
        // added to it.
        mIPaging = configIPaging();
        mStateView.showLoading();
        mMode = RefreshMode.reset;
        addSubscription(mApiService.getAreas(), new Subscriber<CitysBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed area request goes to the fragment's shared error handling, and selCity
                // stays null.
                KaiJiangListFragment.this.onError();
            }

            @Override
            public void onNext(CitysBean citysBean) {
                mStateView.showContent();
                cityList = citysBean.getCityList();
                if (cityList != null) {
                    // The nationwide entry becomes index 0. Drop-down item positions match
                    // cityList indexes, and the selection lambda depends on that, e.g. picking the
                    // third item loads cityList.get(2).
                    cityList.add(0, new City("全国", "0"));
                    List<String> cityNames = new ArrayList<>();
                    for (City city : cityList) {
                        cityNames.add(city.getName());
                    }
                    // Loads the nationwide results at once so the list has content before the user
                    // picks an area.
                    getKaiJiangList(cityList.get(0));
                    DropDownMenuUtils.addTextList(getActivity(), mDropDownMenu, (viewPosition, itemPosition) -> {
                        getKaiJiangList(cityList.get(itemPosition));
                    }, cityNames);
                }
            }
        });
    }

    /**
     * Replaced by the server's list in loadData. The drop-down lambda reads from it by item
     * position.
     */
    List<City> cityList = new ArrayList<>();

    /**
     * selCity must be set before getObservable is called; otherwise getObservable would still see
     * the old area or null. The page arguments (1, 1) are not used by getObservable.
     */
    final void getKaiJiangList(City city) {
        mStateView.showLoading();
        selCity = city;
        ((SwipeListPresenter) mPresenter).getList(getObservable(1, 1));
    }

    /**
     * Fetches the areas and fills the drop-down the same way loadData does, but requests no
     * results, does nothing on selection and ignores errors.
     */
    private void loadNational() {
        addSubscription(mApiService.getAreas(), new Subscriber<CitysBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(CitysBean citysBean) {
                mStateView.showContent();
                cityList = citysBean.getCityList();
                if (cityList != null) {
                    cityList.add(0, new City("全国", "0"));
                    List<String> cityNames = new ArrayList<>();
                    for (City city : cityList) {
                        cityNames.add(city.getName());
                    }
                    DropDownMenuUtils.addTextList(getActivity(), mDropDownMenu, (viewPosition, itemPosition) -> {
                    }, cityNames);
                }
            }
        });
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        KaiJiangActivity.launch(getActivity(), mDataList.get(i));
    }

    /**
     * Builds a fixed area list with the nationwide entry first. Names and ids are passed as
     * strings, in the same form the server's City entries take.
     */
    private List<City> getCityList() {
        List<City> cityList = new ArrayList<>();
        cityList.add(new City("全国", "0"));
        cityList.add(new City("广东", "19"));
        cityList.add(new City("重庆", "23"));
        cityList.add(new City("华东六省", "100"));
        cityList.add(new City("上海", "9"));
        cityList.add(new City("江苏", "10"));
        cityList.add(new City("浙江", "11"));
        cityList.add(new City("安徽", "12"));
        cityList.add(new City("福建", "13"));
        cityList.add(new City("新疆", "32"));
        cityList.add(new City("辽宁", "6"));
        cityList.add(new City("吉林", "7"));
        cityList.add(new City("黑龙江", "8"));
        cityList.add(new City("内蒙古", "5"));
        return cityList;
    }

    class KaiJiangsAdapter extends BaseQuickAdapter<CPKaiJiang, BaseViewHolder> {

        public KaiJiangsAdapter(@Nullable List<CPKaiJiang> data) {
            super(R.layout.item_lottery_cz, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, CPKaiJiang kaiJiang) {
            // When the record has no name of its own, one is chosen from the lottery code for
            // three known codes; other codes set no name here.
            if (android.text.TextUtils.isEmpty(kaiJiang.getCzname())) {
                if ("FC_SSQ".equals(kaiJiang.getLottery())) {
                    baseViewHolder.setText(R.id.tv_name, "双色球");
                } else if ("FC_3D".equals(kaiJiang.getLottery())) {
                    baseViewHolder.setText(R.id.tv_name, "福彩3D");
                } else if ("FC_QLC".equals(kaiJiang.getLottery())) {
                    baseViewHolder.setText(R.id.tv_name, "七乐彩");
                }
            } else
                baseViewHolder.setText(R.id.tv_name, kaiJiang.getCzname());
            LinearLayout mReds = (LinearLayout) baseViewHolder.getView(R.id.lay_hongqiu);
            baseViewHolder.setText(R.id.tv_time, String.format("第%s期    %s", kaiJiang.getKjIssue(), kaiJiang.getKjdate()));
            // The main numbers arrive as one string separated by one or more spaces, e.g. "01 05
            // 12" gives three balls. The container is emptied first because rows are recycled and
            // would otherwise keep the previous draw's balls.
            String[] hongqius = kaiJiang.getKjznum().split("[ ]+");
            mReds.removeAllViews();
            TextView redItem;
            for (String str : hongqius) {
                redItem = (TextView) View.inflate(getActivity(), R.layout.textview_hongqiu, null);
                redItem.setText(str);
                mReds.addView(redItem);
            }
            // An empty value, "-1" or "--" means there is no extra number, so that view is hidden.
            // Any other value is shown.
            if (android.text.TextUtils.isEmpty(kaiJiang.getKjtnum()) || "-1".equals(kaiJiang.getKjtnum()) || "--".equals(kaiJiang.getKjtnum())) {
                baseViewHolder.setVisible(R.id.tv_lanqiu, false);
            } else {
                baseViewHolder.setVisible(R.id.tv_lanqiu, true);
                baseViewHolder.setText(R.id.tv_lanqiu, kaiJiang.getKjtnum());
            }
        }
    }
}
