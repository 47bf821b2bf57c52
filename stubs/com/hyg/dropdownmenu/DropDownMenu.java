// Stand-in for hyg's DropDownMenu (not served by any registry): a tab bar whose tabs each open a
// list of choices below them; choosing one closes the list and puts the choice on the tab.
package com.hyg.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {
    private final LinearLayout mTabBar;
    private final LinearLayout mPopupContainer;
    private final List<TextView> mTabs = new ArrayList<>();
    private final List<View> mPopups = new ArrayList<>();
    private int mOpenTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(HORIZONTAL);
        mTabBar.setBackgroundColor(Color.WHITE);
        addView(mTabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPopupContainer = new LinearLayout(context);
        mPopupContainer.setOrientation(VERTICAL);
        mPopupContainer.setBackgroundColor(Color.parseColor("#F3F5F4"));
        mPopupContainer.setVisibility(GONE);
        addView(mPopupContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Replaces the tabs: one tab per title, each opening the popup view at the same index. */
    void setDropDownMenu(List<String> tabTexts, List<View> popupViews) {
        closeMenu();
        mTabBar.removeAllViews();
        mTabs.clear();
        mPopups.clear();
        mPopupContainer.removeAllViews();
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setText(tabTexts.get(i));
            tab.setOnClickListener(v -> {
                if (mOpenTab == index) {
                    closeMenu();
                } else {
                    openMenu(index);
                }
            });
            mTabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabs.add(tab);
            View popup = popupViews.get(i);
            popup.setVisibility(GONE);
            mPopupContainer.addView(popup);
            mPopups.add(popup);
        }
    }

    void setTabText(int tab, String text) {
        mTabs.get(tab).setText(text);
    }

    private void openMenu(int tab) {
        for (int i = 0; i < mPopups.size(); i++) {
            mPopups.get(i).setVisibility(i == tab ? VISIBLE : GONE);
        }
        mPopupContainer.setVisibility(VISIBLE);
        mOpenTab = tab;
    }

    public void closeMenu() {
        mPopupContainer.setVisibility(GONE);
        mOpenTab = -1;
    }
}
