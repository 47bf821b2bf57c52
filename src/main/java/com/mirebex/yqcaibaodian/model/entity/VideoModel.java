/*
 * Describes a video by status, ids and duration, with up to three Video entries held in the nested
 * VideoListBean.
 */
package com.mirebex.yqcaibaodian.model.entity;

public class VideoModel {

    public int status;
    public VideoListBean video_list;
    public String user_id;
    public double video_duration;
    public String video_id;

    public static class VideoListBean {

        public Video video_1;
        public Video video_2;
        public Video video_3;

    }
}
