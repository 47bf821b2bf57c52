/*
 * Holds video metadata as int flags and counters, a video_id string, a large detail image as an
 * ImageEntity, and video_url as a list whose element type is left open.
 */
package com.mirebex.yqcaibaodian.model.entity;

import java.util.List;

public class VideoEntity {

    public int video_preloading_flag;
    public String video_id;
    public int video_watching_count;
    public int direct_play;
    public int group_flags;
    public int progress;
    public ImageEntity detail_video_large_image;
    public int video_type;
    public int show_pgc_subscribe;
    public String video_third_monitor_url;
    public int video_watch_count;
    public List<?> video_url;
}
