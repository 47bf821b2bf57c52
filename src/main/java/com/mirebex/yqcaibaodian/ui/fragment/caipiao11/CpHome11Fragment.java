/*
 * Runs a lottery home screen with a two-page image banner, a one-column news list filled through
 * HomePresenter, and a set of tap targets. The targets open draw results, regional lists, a trend
 * chart or web pages. A load shows a progress dialog and asks the presenter for headlines, and the
 * answer comes back through the ICPHomeView callbacks. On success the list is filled; on an error
 * with no network the retry state appears, and its button runs the same load again. The three view
 * fields are filled from their @Bind ids by the matching generated binder.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao11;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.Main1Activity;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.HomeTouTiaoAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.news.TouTiaoListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.KaiJiangList1Fragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao2.TrendFragment;
import com.mirebex.yqcaibaodian.ui.presenter.HomePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;

import java.util.Arrays;
import java.util.List;

public class CpHome11Fragment extends BaseFragment<HomePresenter> implements ICPHomeView, View.OnClickListener {
    @Bind(R.id.banner)
    BGABanner bgaBanner;

    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;

    @Bind(R.id.scrollView)
    ScrollView scrollView;

    @Override
    protected HomePresenter createPresenter() {
        // The presenter gets this fragment as its view, which is how the callbacks below are
        // reached.
        return new HomePresenter(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home11;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns the page to the top on every resume, so coming back from any screen opened here
        // shows the banner first rather than the old scroll position.
        scrollView.scrollTo(0,0);
    }

    @Override
    protected void loadData() {
        // The adapter ignores the String model and chooses the drawable by position alone. Only
        // positions 0 and 1 get an image, which matches the two items passed to setData; any
        // further position would have no image set here.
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
        // Two models and two tip texts make two pages. The model strings are never read, since
        // fillBannerItem uses only the position.
        bgaBanner.setData(Arrays.asList("imgurl", "imgurl2"), Arrays.asList("现代汽车刹车的结构与原理", "与速度匹配的换挡技巧"));
        bgaBanner.setDelegate((banner, itemView, model, position) -> {

        });

        loadHomeData();

        // Retrying repeats the whole load, so each retry opens a new progress dialog and sends a
        // new request.
        mStateView.setOnRetryClickListener(() -> {
            loadHomeData();
        });
    }

    private void loadHomeData() {
        // The dialog opens before the request. The answer arrives in onGetHomeTouTiaoSuccess or in
        // onError.
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        mPresenter.getHomeTouTiao();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        // A span count of 1 lays the news out as a single column, one item per row.
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(R.string.refresh_ing_text));
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorPrimary1);

        // Each registered view sends its taps to onClick below, which tells them apart by view id.
        // A view not registered here never reaches onClick, even if it has a case there.
        setOnClickListener(R.id.lay_shuangseqiu, this);
        setOnClickListener(R.id.lay_fc3d, this);
        setOnClickListener(R.id.lay_qlc, this);

        setOnClickListener(R.id.lay_shanghai, this);
        setOnClickListener(R.id.lay_anhui, this);
        setOnClickListener(R.id.lay_guangdong, this);
        setOnClickListener(R.id.lay_area_more, this);
        setOnClickListener(R.id.lay_zhejiang, this);
        setOnClickListener(R.id.lay_fujian, this);
        setOnClickListener(R.id.lay_liaoning, this);
        setOnClickListener(R.id.lay_heilongjiang, this);

        setOnClickListener(R.id.iv_lottery_video, this);
        setOnClickListener(R.id.iv_zoushitu, this);
        setOnClickListener(R.id.iv_shiwan, this);
        setOnClickListener(R.id.tv_more_news, this);
    }

    private ImageView getItemImageView(int resId) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onGetHomeTouTiaoSuccess(TouTiaoBeans touTiaoBeans) {
        // The state view switches to content before the payload is checked. If the payload or its
        // list is null, no adapter is set and the list keeps whatever it showed before.
        mStateView.showContent();
        if (touTiaoBeans != null && touTiaoBeans.getDataList() != null) {
            List<TouTiaoBean> beans = touTiaoBeans.getDataList();
            HomeTouTiaoAdapter adapter = new HomeTouTiaoAdapter(getActivity(), beans);
            mRvNews.setAdapter(adapter);
            // The lambda holds the same list the adapter displays, so position picks out the
            // tapped headline, whose URL opens in the web view screen.
            adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                CPWebViewActivity.launch(getActivity(), beans.get(position).getUrl(), R.dimen.y30);
            });
        }
    }

    @Override
    public void onGetOneKaiJiangSuccess(CPKaiJiangs kaiJiangs) {
    }

    @Override
    public void onClick(View v) {
        // Each id leads to one destination. The national games, the regional entries, the tab
        // jumps and the fixed pages each take their own path, and an unknown id does nothing.
        switch (v.getId()) {
            case R.id.lay_shuangseqiu:
                // The three national games all open the draw screen with a CPKaiJiang that carries
                // only the lottery code named in each case.
                KaiJiangActivity.launch(getActivity(), getKaiJiangBean("FC_SSQ"));
                break;
            case R.id.lay_fc3d:
                KaiJiangActivity.launch(getActivity(), getKaiJiangBean("FC_3D"));
                break;
            case R.id.lay_qlc:
                KaiJiangActivity.launch(getActivity(), getKaiJiangBean("FC_QLC"));
                break;
            case R.id.tv_more_news://新闻列表
                TouTiaoListFragment.launch(getActivity());
                break;
            case R.id.lay_shanghai:
                // Regional entries open the regional list keyed by the province name string passed
                // in each case.
                KaiJiangList1Fragment.launch(getActivity(), "上海");
                break;
            case R.id.lay_anhui:
                KaiJiangList1Fragment.launch(getActivity(), "安徽");
                break;
            case R.id.lay_guangdong:
                KaiJiangList1Fragment.launch(getActivity(), "广东");
                break;
            case R.id.lay_zhejiang:
                KaiJiangList1Fragment.launch(getActivity(), "浙江");
                break;
            case R.id.lay_fujian:
                KaiJiangList1Fragment.launch(getActivity(), "福建");
                break;
            case R.id.lay_liaoning:
                KaiJiangList1Fragment.launch(getActivity(), "辽宁");
                break;
            case R.id.lay_heilongjiang:
                KaiJiangList1Fragment.launch(getActivity(), "黑龙江");
                break;
            // 点击跳转Tab
            case R.id.tv_kaijiang:
                // Tab switching only works when the host is Main1Activity; under any other
                // activity this tap does nothing.
                if (getActivity() instanceof Main1Activity) {
                    ((Main1Activity) getActivity()).showPageItem(2);
                }
                break;
            case R.id.tv_analysis:
                if (getActivity() instanceof Main1Activity) {
                    ((Main1Activity) getActivity()).showPageItem(3);
                }
                break;
            case R.id.iv_lottery_video:
                CPWebViewActivity.launch(getActivity(), "http://m.lottery.gov.cn/mlive/Default.jspx?live=20180517", R.dimen.y35);
                break;
            case R.id.lay_area_more:
                // The "more regions" entry opens the full draw list instead of a single province.
                KaiJiangListFragment.launch(getActivity());
                break;
            case R.id.iv_shiwan:
                CPWebViewActivity.launch(getActivity(), "http://m.zhcw.com/tiyan/ggl/", R.dimen.y30);
                break;
            case R.id.iv_zoushitu:
                TrendFragment.launch(getActivity());
                break;
        }
    }

    // =================Private Method============================

    private CPKaiJiang getKaiJiangBean(String lotteryCode) {
        // Only the lottery code is set, and every other field keeps its default. KaiJiangActivity
        // receives this partial object.
        CPKaiJiang kaiJiang = new CPKaiJiang();
        kaiJiang.setLottery(lotteryCode);
        return kaiJiang;
    }

    // =================BaseView Method===========================

    @Override
    public void onError() {
        // The retry view appears only when the device is offline. With a network available the
        // error leaves the screen as it is, and the progress dialog is not touched here.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            mStateView.showRetry();
        }
    }
}
