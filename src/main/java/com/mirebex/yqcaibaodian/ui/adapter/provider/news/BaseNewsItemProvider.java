package com.mirebex.yqcaibaodian.ui.adapter.provider.news;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.mirebex.yqcaibaodian.model.entity.News;

/**
 * Base of the news row providers: keeps the channel the list shows and hands each row to setData.
 */
public abstract class BaseNewsItemProvider extends BaseItemProvider<News, BaseViewHolder> {

    protected String mChannelCode;

    public BaseNewsItemProvider(String channelCode) {
        mChannelCode = channelCode;
    }

    @Override
    public void convert(BaseViewHolder helper, News data, int position) {
        setData(helper, data);
    }

    protected abstract void setData(BaseViewHolder helper, News data);
}
