/*
 * Binds TouTiaoBean items to item_tuijianhao rows, showing the title, the summary and the publish
 * date.
 */
package com.mirebex.yqcaibaodian.ui.adapter.caipiao1;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CPTuiJianAdapter extends BaseQuickAdapter<TouTiaoBean,BaseViewHolder> {
    private Context mContext;
    public CPTuiJianAdapter(Context context, @Nullable List<TouTiaoBean> data) {
        super(R.layout.item_tuijianhao, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TouTiaoBean touTiaoBean) {
        // Html.fromHtml turns any tags in the title into styled spans. The summary and date are
        // set as plain strings, chained on the same holder.
        helper.setText(R.id.tv_title, Html.fromHtml(touTiaoBean.getTitle()))
                .setText(R.id.tv_content,touTiaoBean.getSummary())
        .setText(R.id.tv_time,touTiaoBean.getPublishDate());

    }


}
