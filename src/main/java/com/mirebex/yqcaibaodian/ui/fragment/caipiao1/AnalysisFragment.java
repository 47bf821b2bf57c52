/*
 * Shows the analysis list and chart shortcuts for one lottery type. loadData reads the type from
 * the arguments, relabels the first chart button, wires the click handlers and requests the
 * analysis list for the matching API code. The request runs on the io scheduler and delivers on
 * the main thread, where the state view moves from loading to content or retry and the list is
 * filled. onClick uses the same stored type to choose which chart page or screen to open.
 * onDestroy cancels the request if it is still pending.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.TuiJianHaoActivity;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.CPAnalysisAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewMyFragment;
import com.mirebex.yqcaibaodian.utils.UIUtils;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The type is kept in the arguments bundle under "kaiJiangType" rather than in a constructor
 * field, so it is still there when the fragment is rebuilt through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class AnalysisFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;
    @Bind(R.id.tv_tubiao1)
    TextView mTvTuBiao1;
    @Bind(R.id.tv_tubiao2)
    TextView mTvTuBiao2;
    @Bind(R.id.tv_tubiao3)
    TextView mTvTuBiao3;
    @Bind(R.id.tv_tubiao4)
    TextView mTvTuBiao4;
    @Bind(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Filled in loadData before any click listener is set, so onClick always sees the value read
     * from the arguments.
     */
    private KaiJiangFragment.KaiJiangType kaiJiangType;

    /**
     * Kept so onDestroy can cancel a request that has not finished.
     */
    private Subscription mSubscription;

    public AnalysisFragment() {
    }

    public AnalysisFragment(KaiJiangFragment.KaiJiangType kaiJiangType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("kaiJiangType", kaiJiangType);
        setArguments(bundle);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_analysis_ssq;
    }

    @Override
    protected void loadData() {

        // Needs the arguments set by the one-argument constructor. With none, getArguments()
        // returns null and this line throws.
        kaiJiangType = (KaiJiangFragment.KaiJiangType)getArguments().getSerializable("kaiJiangType");

        // Defaults to the ssq code. fc3d switches it to FC_3D, and any other type, including qlc
        // or null, falls through to FC_QLC. Only ssq and fc3d relabel the first button, so qlc
        // keeps the layout's text.
        String analysisType = "FC_SSQ";
        // Puts the drawable above the text. The zeros leave the other three sides empty.
        mTvTuBiao1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qicaile, 0, 0);
        if (kaiJiangType == KaiJiangFragment.KaiJiangType.ssq) {
            mTvTuBiao1.setText("双色球走势图");
        } else if (kaiJiangType == KaiJiangFragment.KaiJiangType.fc3d) {
            analysisType = "FC_3D";
            mTvTuBiao1.setText("福彩3D走势图");
        } else {
            analysisType = "FC_QLC";
        }

        mTvTuBiao1.setOnClickListener(this);
        mTvTuBiao2.setOnClickListener(this);
        mTvTuBiao3.setOnClickListener(this);
        mTvTuBiao4.setOnClickListener(this);
        // The recommend-number button has no bound field, so it is wired by id through the base
        // class.
        setOnClickListener(R.id.tv_tuijainhao, this);

        // Loading stays on screen until onNext or onError switches the state view.
        mStateView.showLoading();
        mSubscription = ApiRetrofit.getInstance().getApiService().getCPAnalysis(analysisType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TouTiaoBeans>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mStateView.showRetry();
                    }

                    @Override
                    public void onNext(final TouTiaoBeans touTiaoBeans) {
                        // Content is shown even when the payload or its list is null, and in that
                        // case the list stays without an adapter.
                        mStateView.showContent();
                        if (touTiaoBeans != null && touTiaoBeans.getDataList() != null) {
                            List<TouTiaoBean> dataList = touTiaoBeans.getDataList();

                            CPAnalysisAdapter adapter = new CPAnalysisAdapter(getActivity(), dataList);
                            mRvNews.setAdapter(adapter);

                            // The lambda captures dataList, so a tapped position indexes the same
                            // list that the adapter displays.
                            adapter.setOnItemClickListener((adapter1, view, position) -> {
                                CPWebViewActivity.launch(getActivity(), dataList.get(position).getUrl(), R.dimen.y88);
                            });
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the scroll on every resume, including when AnalysissFragment calls onResume
        // directly on page selection.
        scrollView.scrollTo(0,0);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the callbacks from touching the views of a destroyed fragment.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // A one-column grid lays the items out as a single vertical list.
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(R.string.refresh_ing_text));

        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorPrimary1);
    }

    @Override
    public void onClick(View v) {
        // Each chart button opens a web page chosen by kaiJiangType. tv_tubiao2 does nothing for
        // qlc, while tv_tubiao3 and tv_tubiao4 open the 3D pages whatever the type.
        switch (v.getId()) {
            case R.id.tv_tubiao1://走势图
                if (kaiJiangType == KaiJiangFragment.KaiJiangType.ssq) {
                    // Pages opened through CPWebViewMyFragment pass the y33 dimension. Those
                    // opened through CPWebViewActivity below pass y30.
                    CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/ssq/jb.html", "双色球走势图", R.dimen.y33);
                } else if (kaiJiangType == KaiJiangFragment.KaiJiangType.fc3d) {
                    CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/sd/jb.html", "福彩3D走势图", R.dimen.y33);
                } else if (kaiJiangType == KaiJiangFragment.KaiJiangType.qlc) {
                    CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/qlc/jb.html", "七乐彩走势图", R.dimen.y33);
                }
                break;

            case R.id.tv_tubiao2:// 双色球 篮球走势图 / 福彩3D 和值走势图
                if (kaiJiangType == KaiJiangFragment.KaiJiangType.ssq) {
                    CPWebViewActivity.launch(getActivity(), "http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_SSQ&type=171", "双色球篮球走势图", R.dimen.y30);
                } else if (kaiJiangType == KaiJiangFragment.KaiJiangType.fc3d) {
                    CPWebViewActivity.launch(getActivity(), "http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_3D&type=181", "福彩3D和值走势图", R.dimen.y30);
                }
                break;

            case R.id.tv_tubiao3:// 福彩3D 定位走势图
                CPWebViewActivity.launch(getActivity(), "http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_3D&type=180", "福彩3D定位走势图", R.dimen.y30);
                break;
            case R.id.tv_tubiao4://福彩3D 跨度走势图
                CPWebViewActivity.launch(getActivity(), "http://m.zhcw.com/fenxi/chart.jsp?lottery=FC_3D&type=182", "福彩3D跨度走势图", R.dimen.y30);
                break;
            case R.id.tv_tuijainhao: //推荐号
                // Passes the type on so the recommendation screen matches this tab.
                TuiJianHaoActivity.launch(getActivity(), kaiJiangType);
                break;
        }
    }
}
