package com.mirebex.yqcaibaodian.model.event;

import com.chaychan.library.BottomBarItem;

/**
 * Asks the current list to refresh. When it comes from the home tab, bottomBarItem is that tab,
 * whose icon shows the loading animation.
 */
public class TabRefreshEvent {

    private boolean homeTab;
    private BottomBarItem bottomBarItem;

    public TabRefreshEvent(boolean homeTab, BottomBarItem bottomBarItem) {
        this.homeTab = homeTab;
        this.bottomBarItem = bottomBarItem;
    }

    public boolean isHomeTab() {
        return homeTab;
    }

    public BottomBarItem getBottomBarItem() {
        return bottomBarItem;
    }
}
