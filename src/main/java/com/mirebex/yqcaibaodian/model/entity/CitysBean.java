package com.mirebex.yqcaibaodian.model.entity;

import java.util.List;

/**
 * The zhcw area list. Callers insert a "全国" entry at index 0, so the list must stay mutable.
 */
public class CitysBean {

    private List<City> cityList;

    public List<City> getCityList() {
        return cityList;
    }
}
