package com.mirebex.yqcaibaodian.model.entity;

import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.KaiJiangFragment;

import java.io.Serializable;

/**
 * One row of the local game-rules menu: game type, icon resource, name and draw schedule. Built in
 * code, never parsed from JSON.
 */
public class KaiJianglist1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private KaiJiangFragment.KaiJiangType type;
    private int resId;
    private String name;
    private String desc;

    public KaiJianglist1(KaiJiangFragment.KaiJiangType type, int resId, String name, String desc) {
        this.type = type;
        this.resId = resId;
        this.name = name;
        this.desc = desc;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
