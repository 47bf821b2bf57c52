package com.mirebex.yqcaibaodian.model.entity;

/**
 * One video slot of VideoModel.VideoListBean. No member is read, so it has no fields.
 */
public class Video {
}
