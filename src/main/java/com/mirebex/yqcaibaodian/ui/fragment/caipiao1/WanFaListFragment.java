/*
 * Lists the rules pages for eight lottery types and opens the matching rules screen when a row is
 * tapped. The list is built locally in loadData and passed straight to onGetSwipeListSuccess,
 * while getObservable returns no stream. onItemClick picks the target by row position. Some rows
 * open bundled HTML pages, some open web pages, and one opens WanFaActivity. Because the choice is
 * positional, the switch cases must stay in the same order as the entries added in loadData.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.KaiJianglist1;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.WanFaActivity;
import com.mirebex.yqcaibaodian.ui.common.AListFragment;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class WanFaListFragment extends AListFragment<KaiJianglist1, ArrayList<KaiJianglist1>> {

    /**
     * Opens this fragment inside the shared container activity.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, WanFaListFragment.class);
    }

    @Override
    public String initTitle() {
        return "玩法介绍";
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<KaiJianglist1> list) {
        return new WenFaAdapter(list);
    }

    @Override
    protected Observable<ArrayList<KaiJianglist1>> getObservable() {
        return null;
    }

    @Override
    protected List<KaiJianglist1> getDateList(ArrayList<KaiJianglist1> response) {
        return response;
    }

    private ArrayList<KaiJianglist1> kaiJianglist1s = new ArrayList<>();

    @Override
    protected void loadData() {
        super.loadData();
        // The order here sets the row positions that onItemClick depends on: 0 is 双色球 and 7 is
        // 25选5. Each entry holds a type, an icon, a name and a draw-schedule text.
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.ssq, R.drawable.cl_shuagnseqiu, "双色球", "每周二、四、日开奖"));
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.fc3d, R.drawable.cl_fc3d, "福彩3D   ", "每日21:15开奖"));
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.qlc, R.drawable.cl_qilecai, "七乐彩", "每日21:15开奖"));
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.c15x5, R.drawable.cl_15x5, "15选5", "每日18:00开奖"));
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.df61, R.drawable.cl_df61, "东方6+1", "每周一、三、六开奖"));
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.kuai3, R.drawable.cl_kuai3, "快3", "每分钟开奖一次"));
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.shishicai, R.drawable.cl_shishicai, "时时彩", "每分钟开奖一次"));
        kaiJianglist1s.add(new KaiJianglist1(KaiJiangFragment.KaiJiangType.c25x5, R.drawable.cl25xuan5, "25选5", "每周日18:00开奖"));
        // Delivers the local list through the same success path the list base class uses for
        // fetched responses.
        onGetSwipeListSuccess(kaiJianglist1s);
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Positions follow the order of the entries in loadData; a position outside 0 to 7 does
        // nothing.
        switch (i){
            case 0:
                // launchLocalHtml takes a bundled page name instead of an address. Rows 0, 1, 2
                // and 6 use it.
                WebViewActivity.launchLocalHtml(getActivity(), "wf_ssq");
                break;
            case 1:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_fc3d");
                break;
            case 2:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_qlc");
                break;
            case 3:
                // Rows 3 and 7 open in CPWebViewActivity, which also takes a title and a dimension
                // resource.
                CPWebViewActivity.launch(getActivity(), "https://m.aicai.com/page/help/bet/fc15x5.jsp?agentId=1&vt=5", "15选5玩法介绍", R.dimen.y32);
                break;
            case 4:
                // Row 4 has no web page and opens the native rules screen for its lottery type.
                WanFaActivity.launch(getActivity(), KaiJiangFragment.KaiJiangType.df61);
                break;
            case 5:
                // Row 5 opens a remote page in the plain WebViewActivity with a title.
                WebViewActivity.launch(getActivity(), "https://mobile.9188.com/app/doc/lottery_rule/xink3.html", "快3玩法规则");
                break;
            case 6:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_ssc");
                break;
            case 7:
                CPWebViewActivity.launch(getActivity(), "https://m.aicai.com/page/help/bet/area/anhui_25x5.jsp?agentId=232752&vt=5", "25选5玩法介绍", R.dimen.y32);
                break;
            default:
                break;
        }
    }

    class WenFaAdapter extends BaseQuickAdapter<KaiJianglist1, BaseViewHolder> {

        public WenFaAdapter(@Nullable List<KaiJianglist1> data) {
            super(R.layout.item_wanfa, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, KaiJianglist1 kaiJianglist) {
            // Only the name and icon are bound; this layout does not show the schedule text.
            baseViewHolder.setText(R.id.tv_name, kaiJianglist.getName()).setImageResource(R.id.iv_icon, kaiJianglist.getResId());
        }
    }
}
