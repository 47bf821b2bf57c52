package com.mirebex.yqcaibaodian.model.entity;

/**
 * One feed item as shown by the news item providers. video_duration is in seconds.
 */
public class News {

    public boolean has_video;
    public int video_duration;
    public ImageEntity middle_image;
}
