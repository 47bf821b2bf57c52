/*
 * Shows a fixed list of eight lottery types, each with an icon and a Chinese name, and opens an
 * analysis list page for the one tapped. loadData builds the rows in place and hands them to the
 * base list's success path. WenFaAdapter draws each row, and onItemClick maps the tapped position
 * to a page address. The order of rows added in loadData must match the order of cases in
 * onItemClick, because a tap is matched by position alone.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.common.AListFragment;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.FenXiYuCeListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 分析预测
 */
public class YuCeFenXi9188Fragment extends AListFragment<YuCeFenXi9188Fragment.Caizhogn,ArrayList<YuCeFenXi9188Fragment.Caizhogn>> {

    /**
     * Backing list for the rows; loadData fills it and passes this same instance on to the base
     * class.
     */
    private ArrayList<Caizhogn> Caizhogns = new ArrayList<>();

    public static void launch(Activity context) {
        FragmentContainerActivity.getInstance().launch(context, YuCeFenXi9188Fragment.class);
    }

    @Override
    public String initTitle() {
        return "分析预测";
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<Caizhogn> dateList) {
        return new WenFaAdapter(dateList);
    }

    @Override
    protected Observable<ArrayList<Caizhogn>> getObservable() {
        return null;
    }

    @Override
    protected List<Caizhogn> getDateList(ArrayList<Caizhogn> arrayList) {
        return arrayList;
    }

    @Override
    protected void loadData() {
        // The base loading step runs first, then the eight fixed rows are added in the order the
        // click switch expects.
        super.loadData();
        Caizhogns.add(new Caizhogn(R.drawable.ssq9188,"双色球"));
        Caizhogns.add(new Caizhogn(R.drawable.dlt9188,"超级大乐透"));
        Caizhogns.add(new Caizhogn(R.drawable.jczq9188,"足球"));
        Caizhogns.add(new Caizhogn(R.drawable.jclq9188,"篮球"));
        Caizhogns.add(new Caizhogn(R.drawable.sfc9188,"胜负彩"));
        Caizhogns.add(new Caizhogn(R.drawable.bjdc9188,"北京单场"));
        Caizhogns.add(new Caizhogn(R.drawable.fc3d9188,"福彩3D"));
        Caizhogns.add(new Caizhogn(R.drawable.pl39188,"排列3"));
        // Routes the locally built list through the same success path a fetched result would take.
        onGetSwipeListSuccess(Caizhogns);
    }

    @Override
    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position follows the order of loadData: 0 is the first row added and 7 the last, and any
        // other position does nothing. For example, a tap on the third row (position 2) opens the
        // list page for the football row.
        switch (position){
            case 0:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=01");
                break;
            case 1:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=50");
                break;
            case 2:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=70");
                break;
            case 3:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=71");
                break;
            case 4:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=80");
                break;
            case 5:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=85");
                break;
            case 6:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=03");
                break;
            case 7:
                FenXiYuCeListFragment.launch(getActivity(),"https://m.9188.com/#/forecast/lotteryInfo?gid=53");
                break;
            default:
                break;
        }
    }

    class WenFaAdapter extends BaseQuickAdapter<YuCeFenXi9188Fragment.Caizhogn, BaseViewHolder> {

        public WenFaAdapter(@Nullable List<YuCeFenXi9188Fragment.Caizhogn> dates) {
            // Every row uses the item_wanfa layout, and the given list becomes the adapter's data.
            super(R.layout.item_wanfa, dates);
        }

        @Override
        protected void convert(BaseViewHolder helper, YuCeFenXi9188Fragment.Caizhogn item) {
            // Puts the item's name in the row's text view and its drawable id in the row's icon.
            helper.setText(R.id.tv_name,item.getName())
                  .setImageResource(R.id.iv_icon,item.getResId());
        }
    }

    /**
     * One row of the list, holding a drawable resource id and a display name.
     */
    class Caizhogn implements Serializable {

        /**
         * A fixed serial id keeps serialized rows readable for as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = -4804870634749811954L;
        private int resId;
        private String name;
        private String des;

        public Caizhogn(int resId, String name) {
            this.resId = resId;
            this.name = name;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }
    }
}
