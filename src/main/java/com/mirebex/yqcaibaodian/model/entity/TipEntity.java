/*
 * Holds the fields of one tip: display text, template and duration, plus app name, package name,
 * type and download, open and web links.
 */
package com.mirebex.yqcaibaodian.model.entity;

public class TipEntity {

    public String app_name;
    public int display_duration;
    public String display_info;
    public String display_template;
    public String download_url;
    public String open_url;
    public String package_name;
    public String type;
    public String web_url;
}
