/*
 * Home screen fragment built on a presenter. loadData fills a banner with two local images, shows
 * a progress dialog and asks HomePresenter for a headline list. The presenter answers through
 * onGetHomeTouTiaoSuccess, which puts the list in the recycler view and opens a web page on item
 * tap, or through onError, which shows a retry view only when there is no network. The retry view
 * repeats the same request. Thirteen views are wired by the ViewBinder to OnClick, which picks a
 * list or web screen by view id.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao9;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.HomeTouTiaoAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.KaiJiangList1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.LotterysListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.C500LotteryAeraListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.FenXiYuCeFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.FenXiYuCeListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.CaiXunListFragment;
import com.mirebex.yqcaibaodian.ui.presenter.HomePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;

import java.util.Arrays;
import java.util.List;

/**
 * 首页
 */

public class CpHome9Fragment extends BaseFragment<HomePresenter>
        implements ICPHomeView {


    /**
     * These fields are package-private and not final because the generated ViewBinder assigns them
     * in bind and sets them to null in unbind.
     */
    @Bind(R.id.banner)
    BGABanner bgaBanner;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;


    @Override
    protected HomePresenter createPresenter() {
        // The presenter gets this fragment as its ICPHomeView, so its results come back through
        // the callback methods below.
        return new HomePresenter(this);
    }


    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home9;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {

        // The adapter ignores the model string and picks a drawable by position: 0 shows banner3
        // and 1 shows banner2; a larger position would leave the reused ImageView's previous
        // image.
        bgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {

                if (position == 0) {
                    itemView.setImageResource(R.drawable.banner3);

                } else if (position == 1) {
                    itemView.setImageResource(R.drawable.banner2);
                }
            }
        });
        // Two models paired index by index with two captions give exactly positions 0 and 1, the
        // only ones the adapter above handles; the model strings are never loaded as images.
        bgaBanner.setData(Arrays.asList("imgurl", "imgurl2"), Arrays.asList("现代汽车刹车的结构与原理", "换挡时机"));
        // 点击轮播图不做任何处理
        bgaBanner.setDelegate((banner, itemView, model, position) -> {
        });

        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        mPresenter.getHomeTouTiao();
        // Retry repeats the same two steps as the first load, so a retry after a failed request
        // shows the dialog again and calls the same presenter method.
        mStateView.setOnRetryClickListener(() -> {
            DialogUtils.showProgressDialog(getActivity(), "请稍后...");
            mPresenter.getHomeTouTiao();
        });

    }


    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Turning focus off keeps the list from taking focus, which could otherwise make the
        // enclosing ScrollView jump to it.
        mRvNews.setFocusable(false);
        // A grid with a span count of 1 lays items out in one vertical column.
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));
    }

    @Override
    public void onGetHomeTouTiaoSuccess(TouTiaoBeans touTiaoBeans) {
        // Content is shown before the null checks, so a null result or null list leaves an empty
        // content area instead of the retry view.
        mStateView.showContent();
        if (null != touTiaoBeans && null != touTiaoBeans.getDataList()) {
            List<TouTiaoBean> lists = touTiaoBeans.getDataList();
            // A new adapter is made on each success, and the lambda captures the same lists
            // object, so position always indexes the list that is on screen.
            HomeTouTiaoAdapter homeNewsAdapter = new HomeTouTiaoAdapter(getActivity(), lists);
            mRvNews.setAdapter(homeNewsAdapter);
            homeNewsAdapter.setOnItemClickListener((adapter, view, position) -> {
                // The third argument is the dimension resource id itself, not a pixel value.
                CPWebViewActivity.launch(getActivity(), lists.get(position).getUrl(), R.dimen.y88);
            });
        }

    }

    @Override
    public void onGetOneKaiJiangSuccess(CPKaiJiangs cpKaiJiangs) {

    }

    @Override
    public void onError() {
        // The retry view appears only when the network is down; with network available, a failed
        // request changes nothing on screen.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            mStateView.showRetry();
        }

    }

    /**
     * These ids must match the ones the ViewBinder wires; an id listed here but not in the binder
     * would never reach this method.
     */
    @OnClick({R.id.iv_ssq, R.id.iv_fc_3d,
            R.id.iv_shanghai, R.id.iv_beijing, R.id.iv_tianjin, R.id.iv_qlc,
            R.id.tv_more_quanguo, R.id.tv_more_difang, R.id.tv_more_news,
            R.id.tv_wanfa, R.id.tv_kaijiang, R.id.tv_analysis, R.id.tv_diqukaijiang})
    protected void OnClick(View view) {
        // The two news cases fall through to the same screen, and an id with no case does nothing.
        switch (view.getId()) {
            case R.id.iv_ssq://双色球
                // The three prediction cases differ only in the gid query value passed to the same
                // list screen.
                FenXiYuCeListFragment.launch(getActivity(), "https://m.9188.com/#/forecast/lotteryInfo?gid=01");
                break;
            case R.id.iv_fc_3d:
                FenXiYuCeListFragment.launch(getActivity(), "https://m.9188.com/#/forecast/lotteryInfo?gid=03");
                break;
            case R.id.iv_qlc:
                FenXiYuCeListFragment.launch(getActivity(), "https://m.9188.com/#/forecast/lotteryInfo?gid=50");
                break;
            case R.id.iv_shanghai:
                // Each regional case passes a title and a pipe-separated list of codes to the same
                // list screen; the nationwide case below does the same with its own codes.
                LotterysListFragment.launch(getActivity(), "上海彩票开奖", "sh11x5|shk3|shssl|shttcx4");
                break;
            case R.id.iv_beijing:
                LotterysListFragment.launch(getActivity(), "北京彩票开奖", "bj11x5|bjk3|bjpk10|bjkzc");
                break;
            case R.id.iv_tianjin:
                LotterysListFragment.launch(getActivity(), "天津彩票开奖", "tj11x5|tjklsf|tjssc");
                break;
            case R.id.tv_more_quanguo://全国开奖更多
                LotterysListFragment.launch(getActivity(), "全国彩票开奖", "ssq|dlt|fc3d|pl3|pl5|qlc|qxc|zcjqc");
                break;
            case R.id.tv_more_difang://地区开奖更多
                C500LotteryAeraListFragment.launch(getActivity());
                break;
            case R.id.tv_more_news://新闻
            case R.id.tv_kaijiang://新闻开奖
                CaiXunListFragment.launch(getActivity());
                break;
            case R.id.tv_wanfa://玩法
                FenXiYuCeFragment.launch(getActivity());
                break;
            case R.id.tv_analysis:
                KaiJiangList1Fragment.launch(getActivity(), "全国");
                break;
            case R.id.tv_diqukaijiang://地区开奖
                KaiJiangListFragment.launch(getActivity());
                break;
        }
    }
}
