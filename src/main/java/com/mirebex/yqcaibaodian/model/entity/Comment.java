/*
 * Holds one comment's fields as public data, with no behaviour of its own.
 */
package com.mirebex.yqcaibaodian.model.entity;

public class Comment {

    public long create_time;
    public int digg_count;
    public String text;
    public String user_name;
    public String user_profile_image_url;
}
