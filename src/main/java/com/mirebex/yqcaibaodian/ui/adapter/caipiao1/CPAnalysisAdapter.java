/*
 * Binds TouTiaoBean items to item_analysis rows. The title is shown as HTML with its leading 【…】
 * tag coloured red, and the summary is shown as plain text.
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

public class CPAnalysisAdapter extends BaseQuickAdapter<TouTiaoBean,BaseViewHolder> {
    private Context mContext;
    public CPAnalysisAdapter(Context context, @Nullable List<TouTiaoBean> data) {
        super(R.layout.item_analysis, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TouTiaoBean touTiaoBean) {
        String title = touTiaoBean.getTitle();
        // Splitting on 】 isolates the tag. For "【A】B", titles[0] is "【A" and titles[1] is "B", and
        // the format string puts the 】 back inside the red span.
        String[] titles = title.split("】");
        // A title with no 】 splits into one element and goes to Html.fromHtml unchanged.
        if (titles.length>1) {
            title = String.format("<font color='#E73030'>%s】</font>%s",titles[0],titles[1]);
        }
        helper.setText(R.id.tv_title, Html.fromHtml(title))
                .setText(R.id.tv_content,touTiaoBean.getSummary());

    }


}
