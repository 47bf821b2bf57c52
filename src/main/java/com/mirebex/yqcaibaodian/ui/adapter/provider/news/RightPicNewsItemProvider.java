/*
 * Renders a news item with a picture and, for video items, a duration badge. It registers under
 * view type 300 with layout item_pic_video_news, and setData fills the row for each item.
 */
package com.mirebex.yqcaibaodian.ui.adapter.provider.news;

import android.widget.ImageView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.News;
import com.mirebex.yqcaibaodian.utils.GlideUtils;
import com.mirebex.yqcaibaodian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class RightPicNewsItemProvider extends BaseNewsItemProvider {
    public RightPicNewsItemProvider(String channelCode) {
        super(channelCode);
    }

    @Override
    public int viewType() {
        return 300;
    }

    @Override
    public int layout() {
        return R.layout.item_pic_video_news;
    }

    @Override
    protected void setData(BaseViewHolder helper, News data) {
        // The badge is explicitly hidden for non-video items because a recycled row may still show
        // the badge of an earlier video item.
        if(data.has_video) {
            helper.setVisible(R.id.ll_duration,true);
            helper.setText(R.id.tv_duration, TimeUtils.secToTime(data.video_duration));
        }else{
            helper.setVisible(R.id.ll_duration,false);
        }
        // The picture comes from middle_image.url whether or not the item is a video.
        GlideUtils.load(mContext,data.middle_image.url, (ImageView) helper.getView(R.id.iv_img));
    }
}
