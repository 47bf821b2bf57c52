package com.mirebex.yqcaibaodian.model.entity.kaijiang;

import java.io.Serializable;

/**
 * One showapi game: its code, display name (descr) and notes.
 */
public class CaiZhogn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String descr;
    private String notes;

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public String getNotes() {
        return notes;
    }
}
