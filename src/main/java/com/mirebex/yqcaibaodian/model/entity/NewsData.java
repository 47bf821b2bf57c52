/*
 * Pairs a code string with a content string as plain public data.
 */
package com.mirebex.yqcaibaodian.model.entity;

public class NewsData {

    public String code;
    public String content;
}
