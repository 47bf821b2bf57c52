package com.mirebex.yqcaibaodian.listener;

/**
 *
 * 频道Item点击监听与Item拖拽动画
 */
public interface OnChannelListener {

    /**
     * 我的频道item移动位置
     */
    void onItemMove(int starPos, int endPos);

    /**
     * 点击其他频道item
     */
    void onMoveToMyChannel(int starPos,int endPos);

    /**
     * 点击我的频道item
     */
    void onMoveToOtherChannel(int starPos,int endPos);

}
