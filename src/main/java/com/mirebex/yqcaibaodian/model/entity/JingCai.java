/*
 * Holds one expert forecast as Gson fills it from a reply. The class has no setters, so the link,
 * image, two title lines and hit flag are only set by parsing and then read through getters.
 */
package com.mirebex.yqcaibaodian.model.entity;

import java.io.Serializable;

/**
 * One 159cai expert forecast. experthit is "1" when the forecast hit.
 */
public class JingCai implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String image;
    private String experttitle;
    private String expertaddtitle;
    private String experthit;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getExperttitle() {
        return experttitle;
    }

    public String getExpertaddtitle() {
        return expertaddtitle;
    }

    public String getExperthit() {
        return experthit;
    }
}
