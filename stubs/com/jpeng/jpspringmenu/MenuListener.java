// Stand-in for JPeng's JPSpringMenu (not served by any registry): what a SpringMenu tells its
// owner as it opens, closes and moves.
package com.jpeng.jpspringmenu;

public interface MenuListener {

    void onMenuOpen();

    void onMenuClose();

    /**
     * @param progress 0 when shut, 1 when fully out
     * @param isOpened whether the menu is opening (true) or closing (false)
     */
    void onProgressUpdate(float progress, boolean isOpened);
}
