/*
 * Base fragment that shows one column of items loaded through a SwipeListPresenter. Subclasses
 * supply the adapter, the request Observable and the conversion from a response Bs to a list of
 * items B. initData builds the adapter over the shared mDataList, and initListener attaches it, so
 * initData must run first. loadData hands the Observable to the presenter, which reports back
 * through onGetSwipeListSuccess or onError. A successful non-empty result replaces the list
 * contents in place.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.api.ApiService;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.presenter.base.SwipeListPresenter;
import com.mirebex.yqcaibaodian.utils.ListUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;
import com.mirebex.yqcaibaodian.view.base.ISwipeListView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * RecyclerView列表Fragment基类
 */
public abstract class AListFragment<B extends Serializable, Bs extends Serializable>
        extends BaseFragment<SwipeListPresenter<B, Bs>> implements ISwipeListView<B, Bs> {

    private static final String TAG = AListFragment.class.getSimpleName();

    @Bind(R.id.tip_view)
    TipView mTipView;

    @Bind(R.id.layoutContent)
    FrameLayout mFlContent;

    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;

    private RotateAnimation mRotateAnimation;

    /**
     * Taken from the ApiRetrofit singleton when the fragment is constructed, so subclasses can
     * build their observables from it.
     */
    protected ApiService mApiService = ApiRetrofit.getInstance().getApiService();

    /**
     * The same list instance is handed to the adapter and is only changed in place, so reassigning
     * it would disconnect the adapter from new data.
     */
    protected List<B> mDataList = new ArrayList<>();
    protected BaseQuickAdapter mAdapter;

    @Override
    protected SwipeListPresenter<B, Bs> createPresenter() {
        return new SwipeListPresenter<>(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.common_list;
    }

    @Override
    public View getStateViewRoot() {
        return mFlContent;
    }

    @Override
    public void initView(View viewRoot) {
        // A grid with a span count of 1 lays the items out as a single vertical column.
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(R.string.refresh_ing_text));
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorPrimary1);
    }

    @Override
    public void initData() {
        // mAdapter stays null until this runs, and initListener dereferences it.
        mAdapter = initBaseAdapter(mDataList);
    }

    protected abstract BaseQuickAdapter initBaseAdapter(List<B> dataList);

    @Override
    public void initListener() {
        mRvNews.setAdapter(mAdapter);
        // Paging is off because each successful load replaces the whole list rather than appending
        // to it.
        mAdapter.setEnableLoadMore(false);//禁用上拉加载更多
        mAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onItemClick(baseQuickAdapter, view, i));
    }
    public void addSubscription(Observable observable, Subscriber subscriber) {
        // Without a presenter the subscription is silently dropped.
        if (mPresenter != null) {
            mPresenter.addSubscription(observable, subscriber);
        }
    }
    /**
     * 列表项点击事件
     * @param baseQuickAdapter
     * @param view
     * @param i
     */
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
    }
    /**
     * 加载列表数据
     */
    @Override
    protected void loadData() {
        mStateView.showLoading();
        // getObservable is called twice, once for this null test and once for the request. When it
        // returns null, no request is made and the loading view stays shown.
        if(getObservable()!=null) {
            mPresenter.getList(getObservable());
        }
    }
    protected abstract Observable<Bs> getObservable();
    @Override
    public void onGetSwipeListSuccess(Bs response) {
        // This initial empty list is only a default; it is replaced by the subclass's conversion
        // whenever the response is non-null.
        List<B> newList = new ArrayList<>();
        if(response==null){
            mStateView.showEmpty();
        }else {
            newList=getDateList(response);
            // An empty result shows the empty view but leaves the previous mDataList contents and
            // the adapter unchanged.
            if (ListUtils.isEmpty(newList)) {
                mStateView.showEmpty();
            } else {
                mStateView.showContent();
                // Clear then addAll swaps the contents of the list the adapter already holds, and
                // notifyDataSetChanged redraws every row.
                mDataList.clear();
                mDataList.addAll(newList);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    protected abstract List<B> getDateList(Bs response);

    @Override
    public void onError() {
        // The tip is shown on every failure, but the retry view replaces the list only when there
        // is nothing to display, so earlier data stays visible.
        mTipView.show();
        if (ListUtils.isEmpty(mDataList)) {//没有数据时显示重试界面
            mStateView.showRetry();
        }
    }

}
