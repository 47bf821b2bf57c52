package com.mirebex.yqcaibaodian.model.entity.kaijiang;

import java.io.Serializable;

/**
 * One prize tier of a draw. All fields are Strings because they go straight into
 * TextView.setText; an int would be taken as a resource id.
 */
public class Bounus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String zname;
    private String znum;
    private String money;

    public String getZname() {
        return zname;
    }

    public String getZnum() {
        return znum;
    }

    public String getMoney() {
        return money;
    }
}
