/*
 * Adds to the channel move callbacks a notice that dragging a my-channel item has begun.
 */
package com.mirebex.yqcaibaodian.listener;

import com.chad.library.adapter.base.BaseViewHolder;

public interface OnChannelDragListener extends OnChannelListener {

    /**
     * 手指拖动我的频道Item
     * @param viewHolder
     */
    void onStarDrag(BaseViewHolder viewHolder);
}
