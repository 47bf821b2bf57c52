/*
 * Shows football or basketball news as a single, non-paging list and opens an item's URL in
 * CPWebViewActivity when it is tapped. The type arrives as the "ballType" argument, through the
 * constructor or launch, and onCreate copies it into ballType. getObservable uses that field to
 * pick the API call. SwipeRefreshListFragment drives the fetch, passes each response through
 * getDateList and renders it with BallAdapter. initListener turns load-more off, because every
 * request returns the whole list.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.BallAdapter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

@SuppressLint("ValidFragment")
public class FootballListFragment extends SwipeRefreshListFragment<TouTiaoBean, ArrayList<TouTiaoBean>> {

    /**
     * 1 means football and any other value means basketball. onCreate reads it from the arguments,
     * defaulting to 1, so an instance created without arguments shows football.
     */
    private int ballType = 1;

    public FootballListFragment() {
    }

    public FootballListFragment(int ballType) {
        Bundle bundle = new Bundle();
        bundle.putInt("ballType", ballType);
        setArguments(bundle);
    }

    public static void launch(Activity from, int ballType) {
        Bundle bundle = new Bundle();
        bundle.putInt("ballType", ballType);
        FragmentContainerActivity.getInstance().launch(from, FootballListFragment.class, bundle);
    }

    @Override
    public String initTitle() {
        // Reads the argument directly rather than ballType, so the title does not depend on
        // whether onCreate has run yet.
        return getArguments().getInt("ballType", 1) == 1 ? "足球资讯" : "篮球资讯";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ballType = getArguments().getInt("ballType", 1);
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<TouTiaoBean> list) {
        BallAdapter ballAdapter = new BallAdapter(getActivity(), list);
        return ballAdapter;
    }

    @Override
    protected Observable<ArrayList<TouTiaoBean>> getObservable(int pageNo, int pageCount) {
        // pageNo and pageCount are ignored. Each refresh fetches the full list for the current
        // ball type.
        return ballType == 1 ? mApiService.getFootballList() : mApiService.getBasketballList();
    }

    @Override
    protected List<TouTiaoBean> getDateList(ArrayList<TouTiaoBean> response) {
        // Edits the response's beans in place and returns the same list. Any title containing "竞彩"
        // loses its first five characters, wherever the word appears in it.
        for (TouTiaoBean bean : response) {
            if (bean.getTitle().contains("竞彩")) {
                bean.setTitle(bean.getTitle().substring(5));
            }
        }
        return response;
    }

    @Override
    public void initListener() {
        super.initListener();
        // Load-more is switched off and its listener cleared after the base wiring. A scroll to
        // the end never requests another page.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnLoadMoreListener(null, null);
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Opens the tapped item's URL with its title, which getDateList may already have
        // shortened.
        CPWebViewActivity.launch(getActivity(), mDataList.get(i).getUrl(),
                mDataList.get(i).getTitle(), R.dimen.y40);
    }
}
