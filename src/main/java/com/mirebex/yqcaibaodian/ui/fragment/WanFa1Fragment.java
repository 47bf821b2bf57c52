/*
 * Rules screen with eight lottery buttons. Each button opens its rules in one of four ways: a
 * remote page in WebViewActivity, a remote page in CPWebViewActivity with a title-bar dimension, a
 * named local HTML page, or WanFaActivity with a KaiJiangType.
 */
package com.mirebex.yqcaibaodian.ui.fragment;

import android.view.View;

import butterknife.OnClick;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.WanFaActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment;

public class WanFa1Fragment extends BaseFragment {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_wanfa1;
    }

    /**
     * Nothing is fetched; the screen only reacts to taps.
     */
    @Override
    protected void loadData() {

    }

    @OnClick({R.id.iv_kuai3, R.id.iv_15x5, R.id.iv_df61, R.id.iv_ssq, R.id.iv_qlc, R.id.iv_ssc, R.id.iv_25x5, R.id.iv_fc3d})
    protected void onClick(View v) {

        // An id outside these cases does nothing.
        switch (v.getId()) {
            case R.id.iv_kuai3:
                WebViewActivity.launch(getActivity(), "https://mobile.9188.com/app/doc/lottery_rule/xink3.html", "快3玩法规则");
                break;
            case R.id.iv_15x5:
                // R.dimen.y32 is the dimension id passed on to CPWebViewActivity.
                CPWebViewActivity.launch(getActivity(), "https://m.aicai.com/page/help/bet/fc15x5.jsp?agentId=1&vt=5"
                        , "15选5玩法介绍", R.dimen.y32);
                break;
            case R.id.iv_df61:
                // This button opens a screen in the app instead of a web page.
                WanFaActivity.launch(getActivity(), KaiJiangFragment.KaiJiangType.df61);
                break;
            case R.id.iv_ssq:
                // launchLocalHtml opens a local page by the name given here.
                WebViewActivity.launchLocalHtml(getActivity(), "wf_ssq");
                break;
            case R.id.iv_qlc:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_qlc");
                break;
            case R.id.iv_ssc:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_ssc");
                break;
            case R.id.iv_25x5:
                CPWebViewActivity.launch(getActivity(), "https://m.aicai.com/page/help/bet/area/anhui_25x5.jsp?agentId=232752&vt=5"
                        , "25选5玩法介绍", R.dimen.y32);
                break;
            case R.id.iv_fc3d:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_fc3d");
                break;

        }
    }

}
