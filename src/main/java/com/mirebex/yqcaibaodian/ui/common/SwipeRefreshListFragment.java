/*
 * Abstract fragment that shows a paged list in a RecyclerView inside a pull-to-refresh layout.
 * Subclasses supply the adapter, the Observable for one page (start cursor, page size) and the way
 * to pull items out of a response. The presenter runs that Observable and reports back through
 * onGetSwipeListSuccess or onError. mMode records whether the pending request replaces the list
 * (reset) or appends a page (update), and mDataList is the list the adapter shows. Between onStart
 * and onStop, a TabRefreshEvent from the event bus scrolls to the top and starts a refresh, and a
 * TabRefreshCompletedEvent is posted when a tab-triggered refresh ends.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.api.ApiService;
import com.mirebex.yqcaibaodian.model.event.TabRefreshCompletedEvent;
import com.mirebex.yqcaibaodian.model.event.TabRefreshEvent;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.paging.CommonIPaging;
import com.mirebex.yqcaibaodian.ui.presenter.base.SwipeListPresenter;
import com.mirebex.yqcaibaodian.utils.ListUtils;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;
import com.mirebex.yqcaibaodian.view.base.ISwipeListView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chaychan.library.BottomBarItem;
import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

public abstract class SwipeRefreshListFragment<B extends Serializable,Bs extends Serializable>
        extends BaseFragment<SwipeListPresenter<B,Bs>>
        implements ISwipeListView<B,Bs>, BGARefreshLayout.BGARefreshLayoutDelegate, BaseQuickAdapter.RequestLoadMoreListener {
    private static final String TAG = "ASwipeRefreshListFragment";
    @Bind(R.id.tip_view)
    TipView mTipView;
    @Bind(R.id.refresh_layout)
    protected BGARefreshLayout mRefreshLayout;
    @Bind(R.id.layoutContent)
    FrameLayout mFlContent;
    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;
    private RotateAnimation mRotateAnimation;
    /**
     * Set when a tab event starts a refresh and cleared once TabRefreshCompletedEvent is posted,
     * so one tap yields one completion event.
     */
    private boolean isClickTabRefreshing;
    /**
     * Success posts the completion event only when this is true; onError posts it whenever the
     * click flag is set.
     */
    private boolean isHomeTabRefresh;
    /**
     * Assigned in loadData, and the refresh and load-more handlers read it, so loadData must have
     * run before either is triggered.
     */
    protected CommonIPaging<B, Bs> mIPaging;
    protected ApiService mApiService = ApiRetrofit.getInstance().getApiService();
    protected BaseQuickAdapter mAdapter;
    protected RefreshMode mMode = RefreshMode.reset;
    /**
     * The adapter is built over this same list, so clear/addAll followed by notifyDataSetChanged
     * is what updates the screen.
     */
    protected List<B> mDataList = new ArrayList<>();

    public enum RefreshMode{
        reset,//重置
        update,//更新
        refresh//刷新
    }

    @Override
    protected SwipeListPresenter<B,Bs> createPresenter() {
        return new SwipeListPresenter<>(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.common_swipe_list;
    }

    @Override
    public View getStateViewRoot() {
        return mFlContent;
    }

    @Override
    public void initView(View rootView) {
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorPrimary1);
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(R.string.refresh_ing_text));
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.shouldHandleRecyclerViewLoadingMore(mRvNews);

    }

    @Override
    public void initListener() {
        mAdapter=initBaseAdapter(mDataList);
        mRvNews.setAdapter(mAdapter);
        // canLoadMore is true unless a subclass overrides it; when it is false, the listener is
        // also removed so no page requests are made.
        if(canLoadMore()){
            mAdapter.setEnableLoadMore(true);
            mAdapter.setOnLoadMoreListener(this,mRvNews);
        }else{
            mAdapter.setEnableLoadMore(false);
            mAdapter.setOnLoadMoreListener(null,null);
        }
        mAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    protected abstract BaseQuickAdapter initBaseAdapter(List<B> mTypelist);

    public void addSubscription(Observable observable, Subscriber subscriber){
        // The request is silently dropped when there is no presenter.
        if (mPresenter != null) {
            mPresenter.addSubscription(observable, subscriber);
        }
    }

    @Override
    protected void loadData() {
        // A fresh paging helper so the first request starts at its start cursor; reset mode makes
        // the result replace the list.
        mIPaging = configIPaging();
        mStateView.showLoading();
        mMode = RefreshMode.reset;
        mPresenter.getList(getObservable(mIPaging.getStartCursor(),mIPaging.getPageCount()));
    }

    protected abstract Observable<Bs> getObservable(int startcum, int pageCount);

    /**
     * 配置上下拉刷新辅助类
     */
    protected CommonIPaging<B,Bs> configIPaging() {
        return new CommonIPaging<>();//默认是CommonIPaging这个类,如果需要自定义其他,请继承后重写这个方法
    }

    @Override
    public void onGetSwipeListSuccess(Bs newsList) {
        // The spinner is stopped first on every success, whether or not the response holds data.
        mRefreshLayout.endRefreshing();
        if (isHomeTabRefresh) {
            postRefreshCompletedEvent();
        }
        List<B> dataList = new ArrayList<>();
        // A null response with nothing shown yet displays the empty view and returns; with items
        // already shown it falls through with an empty dataList.
        if(newsList == null){
            if(ListUtils.isEmpty(mDataList)){
                mStateView.showEmpty();
                mAdapter.loadMoreComplete();
                return;
            }
        }else {
            dataList = getDateList(newsList);
        }
        // Content stays visible if new items arrived, or if this was not a reset and items are
        // already shown. Example: a reset returning 0 items goes to the else branch and shows the
        // empty view; a load-more returning 0 items onto 20 shown items keeps the content.
        if ((mMode != RefreshMode.reset && !ListUtils.isEmpty(mDataList)) || !ListUtils.isEmpty(dataList)) {
            mStateView.showContent();
            // A short page marks the end: with a page size of 20 and 7 items received, loadMoreEnd
            // is called.
            if (dataList.size() < mIPaging.getPageCount()) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
            }
            // A reset replaces rather than appends, and it restarts paging from a new helper.
            if (mMode == RefreshMode.reset) {
                mDataList.clear();
                mIPaging = configIPaging();
            }
            if (mIPaging != null) {
                // Reports how many items arrived to the paging helper before the next getNextPage
                // call.
                mIPaging.nowPageCount(dataList.size());
            }
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
        } else {
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
            mStateView.showEmpty();
        }
    }

    protected abstract List<B> getDateList(Bs newsList);

    @Override
    public void onError() {
        // The tip appears on every error; the retry view only replaces the list when nothing is
        // shown.
        mTipView.show();
        if (ListUtils.isEmpty(mDataList)) {
            mStateView.showRetry();
        }
        // Only a failed next-page request marks the adapter's load-more as failed.
        if (mMode == RefreshMode.update) {
            mAdapter.loadMoreFail();
        }
        if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            mRefreshLayout.endRefreshing();
        }
        // Called on every error, so a tab-triggered refresh always clears its flag and posts
        // completion even on failure.
        postRefreshCompletedEvent();
    }

    private void postRefreshCompletedEvent() {
        if (isClickTabRefreshing) {
            EventBus.getDefault().post(new TabRefreshCompletedEvent());
            isClickTabRefreshing = false;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Without a network no request is sent; the tip is shown and any running spinner is
        // stopped.
        if (!NetWorkUtils.isNetworkAvailable(mActivity)) {
            mTipView.show();
            if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                mRefreshLayout.endRefreshing();
            }
        } else {
            // Load-more is switched back on before the list restarts from the first page in reset
            // mode.
            mAdapter.setEnableLoadMore(true);
            mMode = RefreshMode.reset;
            mPresenter.getList(getObservable(mIPaging.getStartCursor(),mIPaging.getPageCount()));
            onLoadHead();
        }
    }

    protected void onLoadHead() {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returns false; further pages come through onLoadMoreRequested instead.
        return false;
    }

    @Override
    public void onLoadMoreRequested() {
        // Update mode makes the next success append the page instead of replacing the list.
        mMode = RefreshMode.update;
        mPresenter.getList(getObservable(mIPaging.getNextPage(),mIPaging.getPageCount()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(TabRefreshEvent event) {
        // A tab event that arrives while a refresh is already running is ignored.
        if (mRefreshLayout.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING) {
            if (!NetWorkUtils.isNetworkAvailable(mActivity)) {
                mTipView.show();
            } else {
                // Set before beginRefreshing so the completion path posts TabRefreshCompletedEvent
                // for this tap.
                isClickTabRefreshing = true;
                if (event.isHomeTab()) {
                    BottomBarItem bottomBarItem = event.getBottomBarItem();
                    bottomBarItem.setIconSelectedResourceId(R.mipmap.tab_loading);
                    bottomBarItem.setStatus(true);
                    // The rotation is created once and reused; it spins the tab icon about its
                    // centre until it is replaced.
                    if (mRotateAnimation == null) {
                        //旋转动画围绕着自身的中心旋转，参见pivotX 和 pivotY
                        mRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        //旋转一次的时间间隔
                        mRotateAnimation.setDuration(800);
                        //旋转多少时间：-1标示无限次
                        mRotateAnimation.setRepeatCount(Animation.INFINITE);
                    }
                    ImageView imageView = bottomBarItem.getImageView();
                    imageView.setAnimation(mRotateAnimation);
                    imageView.startAnimation(mRotateAnimation);
                }
                // Stored so that only a home-tab refresh posts the completion event on success.
                isHomeTabRefresh = event.isHomeTab();
                mRvNews.scrollToPosition(0);
                // Starts the pull-refresh, whose delegate callback
                // onBGARefreshLayoutBeginRefreshing sends the request.
                mRefreshLayout.beginRefreshing();
            }
        }

    }
    protected boolean canLoadMore(){
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so tab events reach this fragment only
        // while it is started.
        registerEventBus(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEventBus(this);
    }
}
