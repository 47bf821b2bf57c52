package com.mirebex.yqcaibaodian.model.response;

import com.mirebex.yqcaibaodian.model.entity.NewsData;
import com.mirebex.yqcaibaodian.model.entity.TipEntity;

import java.util.List;

/**
 * data and tips may be null. has_more stays false unless set.
 */
public class NewsResponse {

    public boolean has_more;
    public List<NewsData> data;
    public TipEntity tips;
}
