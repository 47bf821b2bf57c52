/*
 * Shows a list of draw results for one lottery, chosen by a code stored in the fragment's
 * arguments. The parent list fragment uses getObservable to fetch by that code, getDateList to
 * take the rows, and initBaseAdapter to render them with the current analysis type. A radio change
 * sets the analysis type and reruns initListener and loadData. A drop-down choice writes its code
 * into the arguments and reloads.
 */
package com.mirebex.yqcaibaodian.ui.fragment.lottery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLottery;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLotteryBeans;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.C11x5AnalysisAdapter;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.SSCAnalysisAdapter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hyg.dropdownmenu.DropDownMenu;
import com.hyg.dropdownmenu.DropDownMenuUtils;

import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class C11x5AnalysisFragment extends SwipeRefreshListFragment<SSCLottery, SSCLotteryBeans> {
    /**
     * Indexed by drop-down item position, so its order must match the name list passed to
     * addTextList.
     */
    private String[] lotteryCodes = new String[]{"10006", "10018", "10017", "10015", "10017", "10022",
            "10020", "10017", "10016", "10025", "10024"};
    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;
    @Bind(R.id.dropDownMenu)
    DropDownMenu mDropDownMenu;

    /**
     * Passed to the adapter in initBaseAdapter. The radio listener updates it before each reload.
     */
    private SSCAnalysisAdapter.AnalysisType mAnalysisType = SSCAnalysisAdapter.AnalysisType.num;

    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, C11x5AnalysisFragment.class);
    }

    /**
     * Defaults to code 10006, so initTitle and getObservable have a code before any menu choice.
     */
    public C11x5AnalysisFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("lotCode", "10006");
        setArguments(bundle);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_ssc_analysis;
    }

    @Override
    public String initTitle() {
        // Maps the code to a name through a chain of equality checks. The first match wins, and an
        // unknown or null code gives the generic name.
        String lotCode = getArguments().getString("lotCode");
        return "10006".equals(lotCode) ? "广东11选5" : "10018".equals(lotCode) ? "上海11选5" : "10017".equals(lotCode) ? "安徽11选5" :
                "10015".equals(lotCode) ? "江西11选5" : "10017".equals(lotCode) ? "吉林11选5" : "10022".equals(lotCode) ? "广西11选5" :
                        "10020".equals(lotCode) ? "湖北11选5" : "10017".equals(lotCode) ? "辽宁11选5" :
                                "10016".equals(lotCode) ? "浙江11选5" : "10025".equals(lotCode) ? "江苏11选5" :
                                        "10024".equals(lotCode) ? "内蒙古11选5" : "11选5";
    }

    @Override
    protected boolean canLoadMore() {
        // Paging is off, and getObservable ignores pageNo and pageCount.
        return false;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // check runs before the listener is attached, so this first selection does not start a
        // reload.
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
            initListener();
            loadData();
        });

        // The item position indexes lotteryCodes, and loadData then reads the new code back from
        // the arguments.
        DropDownMenuUtils.addTextList(getActivity(), mDropDownMenu, (viewPosition, itemPosition) -> {
            getArguments().putString("lotCode", lotteryCodes[itemPosition]);
            loadData();
        }, Arrays.asList("广东11选5", "上海11选5", "安徽11选5", "江西11选5", "吉林11选5", "广西11选5", "湖北11选5", "辽宁11选5",
                "浙江11选5", "江苏11选5", "内蒙古11选5")
        );
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (mDropDownMenu != null) {
            mDropDownMenu.closeMenu();
        }
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<SSCLottery> list) {
        return new C11x5AnalysisAdapter(getActivity(), mAnalysisType, list);
    }

    @Override
    protected Observable<SSCLotteryBeans> getObservable(int pageNo, int pageCount) {
        return mApiService.get11x5Lottery(getArguments().getString("lotCode"));
    }

    @Override
    protected List<SSCLottery> getDateList(SSCLotteryBeans response) {
        // Takes the rows from the response's result data; an empty list gives an empty list view.
        return response.getResult().getData();
    }
}
