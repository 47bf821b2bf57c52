/*
 * Chart menu screen with no presenter and no data to load: each of seven entries opens a trend
 * chart page in CPWebViewActivity. Taps reach onViewClick through the generated binder, which
 * relies on these ids, and the switch on the view id picks the page address and the title.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao2;

import android.app.Activity;
import android.view.View;

import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

public class TrendFragment extends BaseFragment {


    public static void launch(Activity activity) {
        FragmentContainerActivity
                .getInstance()
                .launch(activity, TrendFragment.class);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created, since nothing is fetched for this screen.
        return null;
    }

    @Override
    public String initTitle() {
        return "彩票走势图";
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_trend;
    }

    @Override
    protected void loadData() {

    }

    @OnClick({R.id.tv_3d_jiben, R.id.tv_3d_hezhi, R.id.tv_3d_dingwei, R.id.tv_3d_kuadu, R.id.tv_qilecai, R.id.tv_ssq_hongqiu, R.id.tv_ssq_lanqiu})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ssq_hongqiu:
                CPWebViewActivity.launch(getActivity(),"http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_SSQ&type=170","双色球红球走势图",R.dimen.y30);
                break;
            case R.id.tv_ssq_lanqiu:
                CPWebViewActivity.launch(getActivity(),"http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_SSQ&type=171","双色球篮球走势图",R.dimen.y30);
                break;
            case R.id.tv_3d_jiben:
                CPWebViewActivity.launch(getActivity(),"http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_3D&type=183","福彩3D基本走势图",R.dimen.y30);
                break;
            case R.id.tv_3d_hezhi:
                CPWebViewActivity.launch(getActivity(),"http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_3D&type=181","福彩3D和值走势图",R.dimen.y30);
                break;
            case R.id.tv_3d_dingwei:
                CPWebViewActivity.launch(getActivity(),"http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_3D&type=180","福彩3D定位走势图",R.dimen.y30);
                break;
            case R.id.tv_3d_kuadu:
                CPWebViewActivity.launch(getActivity(),"http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_3D&type=182","福彩3D跨度走势图",R.dimen.y30);
                break;
            case R.id.tv_qilecai:
                CPWebViewActivity.launch(getActivity(),"http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_QLC","七乐彩综合走势图",R.dimen.y30);
                break;
        }
    }
}
