package com.mirebex.yqcaibaodian.model.entity;

import java.io.Serializable;

/**
 * One news item. It serves two JSON shapes: zhcw dataList items (title, url, logoFile, summary,
 * publishDate) and the bare 159cai arrays (title, url, image, contents, pubdate). Fields absent
 * from a reply stay null.
 */
public class TouTiaoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String logoFile;
    private String summary;
    private String publishDate;
    private String image;
    private String contents;
    private String pubdate;

    public TouTiaoBean() {
    }

    /**
     * Note the order: url comes first here, but third in the five-argument constructor.
     */
    public TouTiaoBean(String url, String title, String summary) {
        this.url = url;
        this.title = title;
        this.summary = summary;
    }

    public TouTiaoBean(String title, String summary, String url, String logoFile, String publishDate) {
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.logoFile = logoFile;
        this.publishDate = publishDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getLogoFile() {
        return logoFile;
    }

    public String getSummary() {
        return summary;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getImage() {
        return image;
    }

    public String getContents() {
        return contents;
    }

    public String getPubdate() {
        return pubdate;
    }
}
