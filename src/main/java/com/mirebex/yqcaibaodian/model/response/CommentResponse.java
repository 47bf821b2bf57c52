/*
 * Wraps a page of CommentData entries together with a has_more flag and a total count.
 */
package com.mirebex.yqcaibaodian.model.response;

import com.mirebex.yqcaibaodian.model.entity.CommentData;

import java.util.List;

public class CommentResponse {

    public List<CommentData> data;
    public boolean has_more;
    public int total_number;

}
