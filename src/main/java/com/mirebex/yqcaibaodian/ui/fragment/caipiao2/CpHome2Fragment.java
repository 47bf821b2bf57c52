/*
 * Runs a lottery home screen made of a three-image banner, a list of news headlines, the latest
 * draw numbers and a row of shortcuts that open other screens. loadData fills the banner and asks
 * HomePresenter for headlines and draw results. The presenter answers through the ICPHomeView
 * callbacks, which fill the list and store the draws in mKaiJiangs. The radio group then chooses
 * which of the first three draws setKaiJiang shows. setKaiJiang also records the lottery type that
 * the draw shortcut passes on, and onError offers a retry only when there is no network.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao2;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.activity.JingCaiActivity;
import com.mirebex.yqcaibaodian.ui.activity.MainDrawerActivity;
import com.mirebex.yqcaibaodian.ui.activity.ZhongJiangActivity;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.HomeTouTiaoAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.fragment.news.YuCeListFragment;
import com.mirebex.yqcaibaodian.ui.presenter.HomePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CpHome2Fragment extends BaseFragment<HomePresenter> implements
        ICPHomeView, View.OnClickListener {

    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.lay_hongqiu)
    LinearLayout layRedBall;
    @Bind(R.id.radioGroup)
    RadioGroup mRadioGroup;
    @Bind(R.id.banner)
    BGABanner bgaBanner;

    /**
     * Draws from the last non-null reply. It stays null until then, which keeps the radio group
     * from reacting to taps.
     */
    private List<CPKaiJiang> mKaiJiangs;
    /**
     * Lottery code handed to ZhongJiangActivity. It starts as FC_SSQ and is overwritten by every
     * draw that setKaiJiang shows.
     */
    private String qiuType = "FC_SSQ";

    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, CpHome2Fragment.class);
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home2;
    }

    /**
     * Scrolls back to the top on every resume, so returning to this screen always starts at the
     * banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void loadData() {
        // The banner pages are local drawables. The click delegate maps positions 0, 1 and 2 to
        // one web page each, so a fourth image would need its own branch or its clicks would do
        // nothing.
        List<View> views = new ArrayList<>();
        views.add(getItemImageView(R.drawable.banner1));
        views.add(getItemImageView(R.drawable.banner2));
        views.add(getItemImageView(R.drawable.banner3));
        bgaBanner.setData(views);
        bgaBanner.setDelegate((banner, itemView, model, position) -> {
            if (position == 0) {
                CPWebViewActivity.launch(getActivity(),
                        "http://www.sporttery.cn/wap/football/jczj/2018/0603/321179.html",R.dimen.y30);
            } else if (position == 1) {
                CPWebViewActivity.launch(getActivity(),
                        "http://www.sporttery.cn/wap/football/jcdj/2018/0521/320040.html",R.dimen.y30);
            } else if (position == 2) {
                CPWebViewActivity.launch(getActivity(),
                        "http://www.sporttery.cn/wap/football/jczj/2018/0603/321181.html",R.dimen.y30);
            }
        });
        new ArrayList<>();
        loadHomeData();
        // Retry runs the same two requests as the first load.
        mStateView.setOnRetryClickListener(() -> loadHomeData());
    }

    /**
     * Sends both presenter requests one after the other, each preceded by a progress dialog. The
     * two callbacks fill separate views, so neither reply depends on the other.
     */
    private void loadHomeData() {
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        mPresenter.getHomeTouTiao();
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        mPresenter.getOneKaiJiang();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // The list sits inside the scroll view, and making it unfocusable keeps it from taking
        // focus. A one-column GridLayoutManager lays the items out as a plain vertical list.
        mRvNews.setFocusable(false);
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));
        // Preselects the first draw tab while mKaiJiangs is still null, so nothing is drawn here.
        // onGetOneKaiJiangSuccess shows item 0 itself once data arrives.
        mRadioGroup.check(R.id.radioButton1);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Each shortcut below goes to onClick, which chooses an action by the view id.
        setOnClickListener(R.id.tv_wanfa, this);
        setOnClickListener(R.id.tv_kaijiang, this);
        setOnClickListener(R.id.tv_analysis, this);
        setOnClickListener(R.id.lay_kaijaing, this);
        setOnClickListener(R.id.lay_trend, this);
        setOnClickListener(R.id.lay_trial_play, this);
        setOnClickListener(R.id.iv_football_bifen, this);
        setOnClickListener(R.id.tv_jingcai, this);
        mRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Ignored until draw data arrives. Each button reads a fixed index and does nothing
            // when the list is shorter.
            if (mKaiJiangs != null) {
                switch (checkedId) {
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
            }
        });
    }

    /**
     * Each banner page is a plain ImageView stretched with FIT_XY to fill the banner, whatever the
     * image's aspect ratio.
     */
    private ImageView getItemImageView(int resId) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }


    @Override
    public void onGetHomeTouTiaoSuccess(TouTiaoBeans touTiaoBeans) {
        // Content is shown before the null checks, so a null reply still leaves the loading state
        // but keeps the list as it was.
        mStateView.showContent();
        if (touTiaoBeans == null || touTiaoBeans.getDataList() == null) return;
        List<TouTiaoBean> beans = touTiaoBeans.getDataList();
        // The first headline is dropped when there is one. Clicks index
        // the same trimmed list, so positions match the adapter.
        if (!beans.isEmpty()) beans.remove(0);
        // A fresh adapter replaces any earlier one on each successful reply. The click handler
        // reads from that reply's own list.
        HomeTouTiaoAdapter adapter = new HomeTouTiaoAdapter(getActivity(), beans);
        mRvNews.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) ->
                CPWebViewActivity.launch(getActivity(), beans.get(position).getUrl(),R.dimen.y88));
    }

    @Override
    public void onGetOneKaiJiangSuccess(CPKaiJiangs kaiJiangs) {
        // A null reply or a null list leaves the earlier mKaiJiangs in place. For example, a reply
        // with three draws shows draw 0 now, and radio buttons 2 and 3 later show draws 1 and 2.
        mStateView.showContent();
        if (kaiJiangs == null || kaiJiangs.getDataList() == null) return;
        mKaiJiangs = kaiJiangs.getDataList();
        if (!mKaiJiangs.isEmpty()) setKaiJiang(mKaiJiangs.get(0));
    }

    private void setKaiJiang(CPKaiJiang kaiJiang) {
        // The main numbers arrive as one string split on runs of spaces. For example, "03  07 12"
        // becomes three ball views.
        String[] hongqiu = kaiJiang.getKjznum().split("[ ]+");
        // The old balls are cleared first, so switching tabs replaces them instead of adding to
        // them.
        layRedBall.removeAllViews();
        for (String s : hongqiu) {
            TextView tv = (TextView) View.inflate(getActivity(), R.layout.textview_hongqiu, null);
            tv.setText(s);
            layRedBall.addView(tv);
        }
        setText(R.id.tv_kjqi, String.format("第%s期开奖号码", kaiJiang.getKjIssue()));
        setText(R.id.tv_time1, String.format("%s", kaiJiang.getKjdate()));
        // The draw shortcut uses this value, so it follows whichever tab was shown last.
        qiuType = kaiJiang.getLottery();
        // For FC_3D the lay_lanqiu row is hidden and tv_lanqiu is left unchanged. Every other
        // lottery shows getKjtnum there and makes the row visible again.
        if ("FC_3D".equals(kaiJiang.getLottery())) {
            setVisibility(R.id.lay_lanqiu, View.GONE);
        } else {
            setVisibility(R.id.lay_lanqiu, View.VISIBLE);
            setText(R.id.tv_lanqiu, kaiJiang.getKjtnum());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_trial_play: //试玩
                CPWebViewActivity.launch(getActivity(), "http://m.zhcw.com/tiyan/ggl/",R.dimen.y30);
                break;
            case R.id.lay_trend: //走势
                // Switches the page only when the host is MainDrawerActivity, passing page index
                // 7. Under any other host the tap does nothing.
                if (getActivity() instanceof MainDrawerActivity) {
                    ((MainDrawerActivity) getActivity()).showPageItem(7);
                }
                break;
            case R.id.tv_analysis: //比分固定地址
                CPWebViewActivity.launch(getActivity(), "http://nlive.159cai.com/live", "足球比分",R.dimen.y30);
                break;
            case R.id.tv_wanfa: //玩法
                // Starts a new MainDrawerActivity rather than switching a page in the current one.
                getActivity().startActivity(new Intent(getActivity(), MainDrawerActivity.class));
                break;
            case R.id.lay_kaijaing: //开奖
                // Passes the lottery of the draw last shown, or FC_SSQ if no draw has been shown
                // yet.
                ZhongJiangActivity.launch(getActivity(), qiuType);
                break;
            case R.id.tv_kaijiang: //预测
                YuCeListFragment.launch(getActivity());
                break;
            case R.id.iv_football_bifen: { //足球比分
                CPWebViewActivity.launch(getActivity(), "http://m.lottery.gov.cn/mlive/Default.jspx?live=20180517",R.dimen.y35);
                break;
            }
            case R.id.tv_jingcai: {
                getActivity().startActivity(new Intent(getActivity(), JingCaiActivity.class));
                break;
            }
        }
    }

    @Override
    public void onError() {
        // While the network is available the error is silent, with no retry view and no change to
        // the state view.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            mStateView.showRetry();
        }
    }

}
