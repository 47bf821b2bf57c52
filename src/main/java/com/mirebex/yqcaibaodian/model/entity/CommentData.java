/*
 * Wraps a single Comment, matching one element of the data list in CommentResponse.
 */
package com.mirebex.yqcaibaodian.model.entity;

public class CommentData {

    public Comment comment;
}
