/*
 * Holds a single image url string and nothing else.
 */
package com.mirebex.yqcaibaodian.model.entity;

public class ImageUrl {

    public String url;
}
