package com.mirebex.yqcaibaodian.model.entity.kaijiang;

import java.io.Serializable;
import java.util.List;

/**
 * One zhcw draw. National games are keyed by lottery (e.g. "FC_SSQ"), provincial ones by czId.
 * Serializable only, never Parcelable, so that Intent.putExtra(String, CPKaiJiang) stays unambiguous.
 * All values are raw strings; the money amounts are formatted by the caller.
 */
public class CPKaiJiang implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lottery;
    private String czId;
    private String czname;
    private String kjIssue;
    private String kjdate;
    /** Main numbers separated by one or more spaces. */
    private String kjznum;
    /** Special number; may be empty, "-1" or "--" when the game has none. */
    private String kjtnum;
    private String tzmoney;
    private String jcmoney;
    private List<Bounus> bonus;

    public CPKaiJiang() {
    }

    public String getLottery() {
        return lottery;
    }

    public void setLottery(String lottery) {
        this.lottery = lottery;
    }

    public String getCzId() {
        return czId;
    }

    public void setCzId(String czId) {
        this.czId = czId;
    }

    public String getCzname() {
        return czname;
    }

    public void setCzname(String czname) {
        this.czname = czname;
    }

    public String getKjIssue() {
        return kjIssue;
    }

    public String getKjdate() {
        return kjdate;
    }

    public String getKjznum() {
        return kjznum;
    }

    public String getKjtnum() {
        return kjtnum;
    }

    public String getTzmoney() {
        return tzmoney;
    }

    public String getJcmoney() {
        return jcmoney;
    }

    public List<Bounus> getBonus() {
        return bonus;
    }
}
