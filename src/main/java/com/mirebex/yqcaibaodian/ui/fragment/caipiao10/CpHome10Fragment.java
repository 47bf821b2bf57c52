/*
 * Drives a lottery home screen made of three parts: a two-page image banner, a list of news
 * headlines loaded through a HomePresenter, and a set of tappable shortcuts. The shortcuts open
 * draw results, trend charts, news and game-rule pages. loadData uses the bound views, so it
 * relies on binding having already run. It fills the banner, shows a progress dialog and asks the
 * presenter for headlines. The presenter answers through the ICPHomeView callbacks, with
 * onGetHomeTouTiaoSuccess filling the list and onError handling a failed request, while the view
 * binder routes clicks to onClick, which dispatches on the view id.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao10;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.transformer.TransitionEffect;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.WanFaActivity;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.HomeTouTiaoAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.TrendFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.Trend500Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.TouTiaoListFragment;
import com.mirebex.yqcaibaodian.ui.presenter.HomePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;

import java.util.Arrays;
import java.util.List;

public class CpHome10Fragment extends BaseFragment<HomePresenter> implements ICPHomeView {

    /**
     * Set from the layout by the view binder and reset to null by its unbind, so it cannot be used
     * before binding or after unbinding.
     */
    @Bind(R.id.banner)
    BGABanner bgaBanner;
    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;
    @Bind(R.id.scrollView)
    ScrollView scrollView;

    @Override
    protected HomePresenter createPresenter() {
        // The presenter is given this fragment as its view, so its results come back through the
        // ICPHomeView methods below.
        return new HomePresenter(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home10;
    }

    @Override
    protected void loadData() {
        //设置动画
        bgaBanner.setTransitionEffect(TransitionEffect.ZoomFade);
        // The adapter ignores the model strings and picks a drawable by page index. Only pages 0
        // and 1 get an image here, so a third data entry would get no image unless another branch
        // is added.
        bgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                if (position == 0) {
                    itemView.setImageResource(R.drawable.banner1);
                } else if (position == 1) {
                    itemView.setImageResource(R.drawable.banner2);
                }
            }
        });

        // The two model strings only set the page count, since the adapter never reads them; the
        // second list gives each page its caption in the same order.
        bgaBanner.setData(Arrays.asList("imgurl", "imgurl2"), Arrays.asList("现代汽车刹车的结构与原理", "换挡时机"));
        // The delegate body is empty, so tapping a banner page does nothing.
        bgaBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
            }
        });

        //显示进度条
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");

        // The result arrives later through onGetHomeTouTiaoSuccess, or through onError if the
        // request fails.
        mPresenter.getHomeTouTiao();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // A single span makes the grid a one-column list.
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));

        //设置刷新样式
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        //自定义下拉刷新文字
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(R.string.refresh_ing_text));
        // This second background call replaces the color set a few lines above, so colorPrimary1
        // is the one in effect.
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorPrimary1);
    }

    /**
     * 根据资源id创建一个拉伸填充的ImageView
     * @param resId
     * @return
     */
    private ImageView getItemImageView(int resId) {
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(resId);
        // FIT_XY stretches the picture to fill the whole view without keeping its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    @Override
    public void onGetOneKaiJiangSuccess(CPKaiJiangs kaiJiang) {
    }

    @Override
    public void onGetHomeTouTiaoSuccess(TouTiaoBeans touTiaoBeanList) {
        // Content is shown before the null checks, so the loading state ends even when no data
        // came back.
        mStateView.showContent();
        if(touTiaoBeanList==null || touTiaoBeanList.getDataList()==null) return;
        List<TouTiaoBean> ttList = touTiaoBeanList.getDataList();
        //跳过第一条
        if (!ttList.isEmpty()) ttList.remove(0);
        HomeTouTiaoAdapter adapter = new HomeTouTiaoAdapter(getActivity(),ttList);
        mRvNews.setAdapter(adapter);
        // The click handler reads the same trimmed list as the adapter, so index i matches the row
        // shown on screen.
        adapter.setOnItemClickListener((adapter1, view, i) ->   //itemClick
            CPWebViewActivity.launch(getActivity(),ttList.get(i).getUrl(),R.dimen.y30)
        );
    }

    @OnClick({R.id.iv_fc3d, R.id.iv_ssq, R.id.iv_trend_ssq, R.id.tv_more_news, R.id.tv_more_trend, R.id.tv_more_lottery, R.id.lay_shuangseqiu,
            R.id.lay_fc3d, R.id.lay_qlc, R.id.lay_15x5, R.id.lay_25x5, R.id.lay_df61, R.id.lay_kuaisan, R.id.lay_ssc})
    protected void onClick(View view) {
        // Each case opens a different screen for the tapped view, and any id without a case falls
        // to default and does nothing.
        switch (view.getId()) {
            case R.id.iv_ssq: {
                // A new result entry carrying only the lottery code is passed to the results
                // screen.
                CPKaiJiang kj = new CPKaiJiang();
                kj.setLottery("FC_SSQ");
                KaiJiangActivity.launch(getActivity(), kj);
                break;
            }
            case R.id.iv_fc3d: {
                CPKaiJiang kj = new CPKaiJiang();
                kj.setLottery("FC_3D");
                KaiJiangActivity.launch(getActivity(), kj);
                break;
            }
            case R.id.tv_more_trend:
                Trend500Fragment.launch(getActivity());
                break;
            case R.id.tv_more_news:
                TouTiaoListFragment.launch(getActivity());
                break;
            case R.id.iv_trend_ssq:
                TrendFragment.launch(getActivity());
                break;
            case R.id.lay_shuangseqiu:
                // The string names a local page rather than a web address.
                WebViewActivity.launchLocalHtml(getActivity(), "wf_ssq");
                break;
            case R.id.lay_fc3d:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_fc3d");
                break;
            case R.id.lay_qlc:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_qlc");
                break;
            case R.id.lay_15x5:
                // Opens a web rules page in the in-app web view under the given title.
                CPWebViewActivity.launch(getActivity(),"https://m.aicai.com/page/help/bet/fc15x5.jsp?agentId=1&vt=5","15选5玩法介绍",R.dimen.y32);
                break;
            case R.id.lay_25x5:
                CPWebViewActivity.launch(getActivity(),"https://m.aicai.com/page/help/bet/area/anhui_25x5.jsp?agentId=232752&vt=5","25选5玩法介绍",R.dimen.y32);
                break;
            case R.id.lay_df61:
                // The rules for this game come from WanFaActivity, keyed by the df61 type, instead
                // of from a page.
                WanFaActivity.launch(getActivity(), KaiJiangFragment.KaiJiangType.df61);
                break;
            case R.id.lay_kuaisan:
                WebViewActivity.launch(getActivity(), "http://mobile.9188.com/app/doc/lottery_rule/xink3.html", "快3玩法介绍");
                break;
            case R.id.lay_ssc:
                WebViewActivity.launchLocalHtml(getActivity(), "wf_ssc");
                break;
            default:
                break;
        }
    }

    @Override
    public void onError() {
        // A retry view is offered only when the device has no network; when a network is present,
        // the screen is left as it was.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            mStateView.showRetry();
        }
    }
}
