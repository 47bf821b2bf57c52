package com.mirebex.yqcaibaodian.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One zhcw headline/banner reply. dataList is the list passed in, or whatever Gson built; callers
 * may remove items from it.
 */
public class TouTiaoBeans implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TouTiaoBean> dataList;

    public TouTiaoBeans() {
    }

    public TouTiaoBeans(List<TouTiaoBean> dataList) {
        this.dataList = dataList;
    }

    public List<TouTiaoBean> getDataList() {
        return dataList;
    }
}
