/*
 * Binds each TouTiaoBean to an item_toutiao row. When the bean has an image URL, GlideUtils loads
 * it into the news image view. The title and contents fill the two text views.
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

public class BallAdapter extends BaseQuickAdapter<TouTiaoBean,BaseViewHolder> {
    private Context mContext;
    public BallAdapter(Context context, @Nullable List<TouTiaoBean> data) {
        super(R.layout.item_toutiao, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TouTiaoBean touTiaoBean) {
        // An empty or null image URL collapses the image view, because setGone with false sets it
        // to GONE.
        if (TextUtils.isEmpty(touTiaoBean.getImage())) {
            helper.setGone(R.id.iv_news,false);
        } else {
            // Visibility is set again because a recycled row may have been collapsed for an
            // earlier item.
            helper.setVisible(R.id.iv_news,true);
            GlideUtils.load(mContext,touTiaoBean.getImage(),(ImageView) helper.getView(R.id.iv_news));
        }
        helper.setText(R.id.tv_title,touTiaoBean.getTitle())
                .setText(R.id.tv_content,touTiaoBean.getContents());

    }


}
