/*
 * Describes an image by height, width, uri and url, plus a nested list of further url entries.
 */
package com.mirebex.yqcaibaodian.model.entity;

import java.util.List;

public class ImageEntity {

    public int height;
    public String uri;
    public String url;
    public int width;
    public List<UrlListBeanX> url_list;

    public static class UrlListBeanX {

        public String url;
    }
}
