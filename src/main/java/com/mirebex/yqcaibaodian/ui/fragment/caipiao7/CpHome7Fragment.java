/*
 * Home screen fragment that shows a fixed three-image banner, loads a list of lotteries from the
 * network into a list, and opens tool screens from three header layouts. loadData fills the banner
 * and sets up the list, then calls initLottery. initLottery shows a progress dialog and subscribes
 * to the request on an IO thread, with results delivered on the main thread. The subscription is
 * kept in a field so onDestroy can cancel a request that is still running. A failed request hides
 * the dialog and shows the retry state only when no network is available.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao7;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.Lottery;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.LotteryListBean;
import com.mirebex.yqcaibaodian.ui.adapter.lottery.LotterysShowapiAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.C11x5AnalysisFragment;
import com.mirebex.yqcaibaodian.ui.fragment.lottery.LotteryListFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.CjcpFilterToolFragment;
import com.mirebex.yqcaibaodian.ui.fragment.myweb.cp.CjcpJiSuanQiFragment;
import com.mirebex.yqcaibaodian.ui.presenter.HomePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CpHome7Fragment extends BaseFragment<HomePresenter> implements ICPHomeView {

    @Bind(R.id.banner)
    BGABanner bgaBanner;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;

    /**
     * Set by initLottery and read by onDestroy to cancel a pending request.
     */
    private Subscription mLotterySubscription;


    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home7;
    }

    @Override
    protected void loadData() {

        List<View> views = new ArrayList<>();
        views.add(getItemImageView(R.drawable.banner1));
        views.add(getItemImageView(R.drawable.banner2));
        views.add(getItemImageView(R.drawable.banner3));
        bgaBanner.setData(views);


        // A span count of 1 lays the items out in a single vertical column.
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(R.string.refresh_ing_text));
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorPrimary1);

        initLottery();

    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    public void onDestroy() {
        // The dialog is hidden here only if the request is still running, because onCompleted and
        // onError already hide it themselves.
        if (mLotterySubscription != null && !mLotterySubscription.isUnsubscribed()) {
            mLotterySubscription.unsubscribe();
            DialogUtils.hideProgressDialog();
        }
        super.onDestroy();
    }


    /**
     * Makes one banner page from a drawable; FIT_XY stretches it to fill the page whatever its
     * aspect ratio.
     */
    private ImageView getItemImageView(int resid) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resid);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onGetHomeTouTiaoSuccess(TouTiaoBeans t) {
        mStateView.showContent();
    }

    @Override
    public void onGetOneKaiJiangSuccess(CPKaiJiangs t) {

    }

    private void initLottery() {

        // This dialog is closed by onCompleted, by onError, or by onDestroy if the request is
        // cancelled first.
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        mLotterySubscription = ApiRetrofit.getInstance().getApiService()
                .getNewLotterys("cqssc|tjssc|hljssc|xjssc|ynssc")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LotteryListBean>() {
                               @Override
                               public void onCompleted() {
                                   DialogUtils.hideProgressDialog();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   DialogUtils.hideProgressDialog();
                                   CpHome7Fragment.this.onError();
                               }

                               @Override
                               public void onNext(LotteryListBean lotteryListBean) {
                                   final List<Lottery> lotteries = lotteryListBean.getShowapi_res_body().getResult();

                                   // Each emission builds a new adapter and replaces the previous
                                   // one on mRvNews.
                                   BaseQuickAdapter<Lottery, BaseViewHolder> adapter = new LotterysShowapiAdapter(getActivity(), lotteries);
                                   mRvNews.setAdapter(adapter);

                                   // The listener indexes the same final list the adapter
                                   // displays, so a tap on a position opens LotteryListFragment
                                   // with that entry's name and code.
                                   adapter.setOnItemClickListener((quickAdapter, itemView, position) -> {
                                       LotteryListFragment.launch(getActivity(),lotteries.get(position).getName(),lotteries.get(position).getCode());
                                   });

                               }
                           }
                );
    }


    @Override
    public void onError() {
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            mStateView.showRetry();
        }
    }

    @OnClick({R.id.lay_shijihao, R.id.lay_jisuanqi, R.id.lay_guolvqi})
    protected void OnClick(View view) {
        switch (view.getId()) {
            case R.id.lay_shijihao:
                C11x5AnalysisFragment.launch(getActivity());
                break;
            case R.id.lay_jisuanqi:
                CjcpJiSuanQiFragment.launch(getActivity());
                break;
            case R.id.lay_guolvqi:
                // The second argument is a fixed page address, and the third is the resource id
                // R.dimen.y30 itself, not a pixel size.
                CjcpFilterToolFragment.launch(getActivity(), "https://tools.m.cjcp.com.cn/gl/index.php?m=Ssc",R.dimen.y30);
                break;
        }
    }


}
