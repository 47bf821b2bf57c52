/*
 * Binds each TouTiaoBean to an item_home_toutiao row, showing only its title and publish date.
 */
package com.mirebex.yqcaibaodian.ui.adapter.caipiao1;

import android.content.Context;
import android.support.annotation.Nullable;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HomeTouTiaoAdapter extends BaseQuickAdapter<TouTiaoBean,BaseViewHolder> {
    private Context mContext;
    public HomeTouTiaoAdapter(Context context, @Nullable List<TouTiaoBean> data) {
        super(R.layout.item_home_toutiao, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TouTiaoBean touTiaoBean) {
        // Both fields are set on every bind, so a recycled row never keeps text from its previous
        // item.
        helper.setText(R.id.tv_title,touTiaoBean.getTitle())
                .setText(R.id.tv_time,touTiaoBean.getPublishDate());
    }


}
