package com.mirebex.yqcaibaodian.model.entity;

/**
 * An area with its zhcw id; dqId "0" stands for the whole country.
 */
public class City {

    private String name;
    private String dqId;

    public City() {
    }

    public City(String name, String dqId) {
        this.name = name;
        this.dqId = dqId;
    }

    public String getName() {
        return name;
    }

    public String getDqId() {
        return dqId;
    }
}
