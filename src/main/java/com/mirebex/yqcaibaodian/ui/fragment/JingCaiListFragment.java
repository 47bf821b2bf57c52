/*
 * Paged list of JingCai entries for football or basketball, chosen by the ballType argument.
 * getObservable picks the matching API call, and getDateList uses the whole response as the list.
 * Load-more is switched off because each request returns the full list. Tapping a row opens its
 * url in CPWebViewActivity with the entry's title.
 */
package com.mirebex.yqcaibaodian.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.JingCai;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.mirebex.yqcaibaodian.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

@SuppressLint("ValidFragment")
public class JingCaiListFragment extends SwipeRefreshListFragment<JingCai, ArrayList<JingCai>> {

    public JingCaiListFragment() {
    }

    /**
     * ballType goes into the arguments, which Android restores when the fragment is recreated, and
     * onCreate reads it back.
     */
    public JingCaiListFragment(int ballType) {
        Bundle bundle = new Bundle();
        bundle.putInt("ballType", ballType);
        setArguments(bundle);
    }

    /**
     * 1 selects football. Any other value selects basketball.
     */
    private int ballType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ballType = getArguments().getInt("ballType", 1);
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<JingCai> list) {
        return new JingCaiAdapter(list);
    }

    @Override
    protected Observable<ArrayList<JingCai>> getObservable(int pageNo, int pageCount) {
        // pageNo and pageCount are ignored, and each call fetches the complete list for the chosen
        // ball type.
        return ballType == 1 ? mApiService.getJCFootball() : mApiService.getJCBasketball();
    }

    @Override
    protected List<JingCai> getDateList(ArrayList<JingCai> response) {
        return response;
    }

    @Override
    public void initListener() {
        super.initListener();
        // Load-more is disabled after the parent's setup, so pulling to the end never asks for a
        // second page.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnLoadMoreListener(null, null);
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // R.dimen.y52 is the dimension id passed on to CPWebViewActivity.
        CPWebViewActivity.launch(getActivity(), mDataList.get(i).getUrl(), mDataList.get(i).getExperttitle(), R.dimen.y52);
    }

    class JingCaiAdapter extends BaseQuickAdapter<JingCai, BaseViewHolder> {
        public JingCaiAdapter(@Nullable List<JingCai> data) {
            super(R.layout.item_jingcai, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, JingCai jingCai) {
            GlideUtils.load(mContext, jingCai.getImage(), (ImageView) baseViewHolder.getView(R.id.iv_show));

            // The hit badge is visible only when experthit is exactly "1". Null or any other value
            // hides it.
            baseViewHolder.setText(R.id.tv_title, jingCai.getExperttitle())
                    .setText(R.id.tv_content, jingCai.getExpertaddtitle())
                    .setGone(R.id.iv_mingzhong, "1".equals(jingCai.getExperthit()));
        }
    }
}
