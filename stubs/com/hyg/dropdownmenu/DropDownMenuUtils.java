// Stand-in for hyg's DropDownMenuUtils (not served by any registry): fills a DropDownMenu with one
// tab whose popup lists the given texts; a choice is reported as (tab index, item index).
package com.hyg.dropdownmenu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class DropDownMenuUtils {
    public interface OnMenuClickListener {
        void onMenuClick(int viewPosition, int itemPosition);
    }

    public static void addTextList(Context context, DropDownMenu menu, OnMenuClickListener listener, List<String> texts) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < texts.size(); i++) {
            final int item = i;
            TextView row = new TextView(context);
            row.setPadding(40, 24, 40, 24);
            row.setText(texts.get(i));
            row.setOnClickListener(v -> {
                menu.setTabText(0, texts.get(item));
                menu.closeMenu();
                listener.onMenuClick(0, item);
            });
            list.addView(row);
        }
        ScrollView popup = new ScrollView(context);
        popup.addView(list);
        menu.setDropDownMenu(Collections.singletonList(texts.isEmpty() ? "" : texts.get(0)), Collections.<View>singletonList(popup));
    }
}
