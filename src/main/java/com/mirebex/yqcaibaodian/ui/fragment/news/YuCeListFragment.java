/*
 * Shows the prediction feed as a swipe-to-refresh list. The base list fragment requests data
 * through getObservable, takes the rows from getDateList and binds each row with YuCeAdapter, and
 * a tap opens the item's URL in WebViewActivity. The endpoint takes no paging arguments, so
 * load-more is switched off and each refresh returns the whole list.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.mirebex.yqcaibaodian.ui.common.WebViewActivity;
import com.mirebex.yqcaibaodian.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

@SuppressLint("ValidFragment") public class YuCeListFragment extends SwipeRefreshListFragment<TouTiaoBean, ArrayList<TouTiaoBean>> {

    public static void launch(Activity activity) {
        FragmentContainerActivity.getInstance().launch(activity, YuCeListFragment.class);
    }

    @Override public String initTitle() {
        return "预测";
    }

    @Override protected BaseQuickAdapter initBaseAdapter(List<TouTiaoBean> list) {
        return new YuCeAdapter(getActivity(), list);
    }

    /**
     * position and pageCount are ignored, so every call fetches the same full list.
     */
    @Override protected Observable<ArrayList<TouTiaoBean>> getObservable(int position, int pageCount) {
        return mApiService.getYuCeList();
    }

    /**
     * The response already is the row list, so it is returned as is.
     */
    @Override protected List<TouTiaoBean> getDateList(ArrayList<TouTiaoBean> response) {
        return response;
    }

    public class YuCeAdapter extends BaseQuickAdapter<TouTiaoBean, BaseViewHolder> {

        private Context mContext;

        public YuCeAdapter(Context context, @Nullable List<TouTiaoBean> data) {
            super(R.layout.item_yuce, data);
            mContext = context;
        }

        /**
         * The else branch sets the image view back to visible because a recycled holder may still
         * carry the gone state from an earlier row that had no image.
         */
        @Override protected void convert(BaseViewHolder baseViewHolder, TouTiaoBean bean) {
            if(TextUtils.isEmpty(bean.getImage())){
                baseViewHolder.setGone(R.id.iv_news, false);
            }else {
                baseViewHolder.setVisible(R.id.iv_news, true);
                GlideUtils.load(mContext, bean.getImage(), (ImageView) baseViewHolder.getView(R.id.iv_news));
            }

            baseViewHolder.setText(R.id.tv_title, bean.getTitle())
                .setText(R.id.tv_content, bean.getContents())
                .setText(R.id.tv_time, bean.getPubdate());
        }
    }


    @Override public void initListener() {
        super.initListener();
        // Disables load-more and clears its listener, so the base class never asks for a second
        // page.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnLoadMoreListener(null , null);
    }

    @Override protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the clicked row from mDataList by adapter position to get its URL and title.
        WebViewActivity.launch(getActivity() , mDataList.get(position).getUrl() , mDataList.get(position).getTitle());
    }
}
