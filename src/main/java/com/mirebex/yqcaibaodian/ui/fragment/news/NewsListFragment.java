/*
 * Base for paged news lists with an optional banner header: a subclass that overrides
 * getBannerObser gets a banner above the list, and the others get a plain list. Paging, refresh
 * and mDataList come from SwipeRefreshListFragment. This class supplies the adapter, pulls the
 * rows out of each page and opens a web page when a row is tapped. The banner's items live in
 * mBannerList, which both the image filler and the tap delegate index by position.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.TouTiaoAdapter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.mirebex.yqcaibaodian.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 资讯内容列表界面，封装了轮播图
 */

public abstract class NewsListFragment extends SwipeRefreshListFragment<TouTiaoBean, TouTiaoBeans>
        implements BGABanner.Adapter<ImageView, String> {

    /**
     * Assigned only in getHeaderView, so it stays null for fragments without a banner source.
     */
    private BGABanner mBanner;
    private List<TouTiaoBean> mBannerList;
    /**
     * Read once in initListener; a null value turns the banner off for the fragment's whole life.
     */
    private Observable<TouTiaoBeans> bannerObservable;

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<TouTiaoBean> list) {
        return new TouTiaoAdapter(getActivity(), list);
    }

    @Override
    protected List<TouTiaoBean> getDateList(TouTiaoBeans pageBean) {
        return pageBean.getDataList();
    }

    @Override
    public void initListener() {
        // The superclass setup runs first because this method adds the header to mAdapter.
        super.initListener();
        bannerObservable = getBannerObser();
        if (bannerObservable != null) {
            mAdapter.addHeaderView(getHeaderView());
            bannerView();
        }
    }

    @Override
    protected void onLoadHead() {
        // A head refresh reloads the banner as well; without a banner source it does nothing.
        bannerView();
    }

    private void bannerView() {
        if (bannerObservable != null) {
            addSubscription(bannerObservable,
                    new Subscriber<TouTiaoBeans>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Banner failures go through the same error handling as list loads.
                            NewsListFragment.this.onError();
                        }

                        @Override
                        public void onNext(TouTiaoBeans pageBean) {
                            if (pageBean == null || pageBean.getDataList() == null) {
                                return;
                            }
                            // mBannerList is replaced before setData, so fillBannerItem and the
                            // tap delegate index the same items the banner now shows.
                            mBannerList = pageBean.getDataList();
                            List<String> imgList = new ArrayList<>();
                            List<String> txtList = new ArrayList<>();
                            for (TouTiaoBean item : mBannerList) {
                                imgList.add(item.getLogoFile());
                                txtList.add(item.getTitle());
                            }

                            // Logo URLs act as the banner models and titles as the tip text.
                            mBanner.setData(imgList, txtList);
                        }
                    });
        }
    }


    /**
     * Returns null by default, which means no banner header.
     */
    protected Observable<TouTiaoBeans> getBannerObser() {
        return null;
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        CPWebViewActivity.launch(getActivity(), mDataList.get(position).getUrl(), R.dimen.y35);
    }

    private View getHeaderView() {
        View view = View.inflate(getActivity(), R.layout.layout_header_banner, null);
        mBanner = (BGABanner) view.findViewById(R.id.banner);
        mBanner.setAdapter(this);
        mBanner.setDelegate((banner, itemView, model, position) ->
                CPWebViewActivity.launch(getActivity(), mBannerList.get(position).getUrl(), R.dimen.y33));
        return view;
    }

    @Override
    public void fillBannerItem(BGABanner bgaBanner, ImageView itemView, @Nullable String model, int position) {
        // The image comes from mBannerList by position rather than from model; both carry the same
        // logo URL after onNext.
        GlideUtils.load(getActivity(), mBannerList.get(position).getLogoFile(), itemView);
    }
}
