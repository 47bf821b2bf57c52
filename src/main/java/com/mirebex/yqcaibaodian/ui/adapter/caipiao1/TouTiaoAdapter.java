/*
 * Binds TouTiaoBean items to item_toutiao rows like BallAdapter does, but takes the thumbnail from
 * the logo file field and the body text from the summary.
 */
package com.mirebex.yqcaibaodian.ui.adapter.caipiao1;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TouTiaoAdapter extends BaseQuickAdapter<TouTiaoBean,BaseViewHolder> {
    private Context mContext;
    public TouTiaoAdapter(Context context, @Nullable List<TouTiaoBean> data) {
        super(R.layout.item_toutiao, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TouTiaoBean touTiaoBean) {
        // An empty or null logo URL collapses the image view. Otherwise the view is made visible
        // again, since a recycled row may have been collapsed, and the logo is loaded through
        // GlideUtils.
        if (TextUtils.isEmpty(touTiaoBean.getLogoFile())) {
            helper.setGone(R.id.iv_news,false);
        } else {
            helper.setVisible(R.id.iv_news,true);
            GlideUtils.load(mContext,touTiaoBean.getLogoFile(),(ImageView) helper.getView(R.id.iv_news));
        }
        // Title and summary are rebound on every call, so recycled rows show only the current
        // item's text.
        helper.setText(R.id.tv_title,touTiaoBean.getTitle())
                .setText(R.id.tv_content,touTiaoBean.getSummary());

    }


}
