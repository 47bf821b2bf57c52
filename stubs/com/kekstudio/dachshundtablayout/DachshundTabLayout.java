// Stand-in for kekstudio's DachshundTabLayout (not served by any registry): a support TabLayout whose
// selection line is drawn and moved by an animated indicator instead of the built-in one.
package com.kekstudio.dachshundtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;

public class DachshundTabLayout extends TabLayout {
    private LineMoveIndicator mIndicator;

    public DachshundTabLayout(Context context) {
        this(context, null);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The built-in line is hidden; the animated indicator draws its own.
        setSelectedTabIndicatorHeight(0);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                moveIndicator(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    public void setAnimatedIndicator(LineMoveIndicator indicator) {
        mIndicator = indicator;
        moveIndicator(getSelectedTabPosition(), false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIndicator != null && !mIndicator.isMoving()) {
            moveIndicator(getSelectedTabPosition(), false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mIndicator != null) {
            mIndicator.draw(canvas);
        }
    }

    /**
     * Sends the indicator to the tab at the position: its span inside the tab strip.
     */
    private void moveIndicator(int position, boolean animate) {
        View tab = getTabView(position);
        if (mIndicator == null || tab == null) {
            return;
        }
        int offset = ((View) tab.getParent()).getLeft();
        mIndicator.moveTo(offset + tab.getLeft(), offset + tab.getRight(), animate);
    }

    private View getTabView(int position) {
        if (position < 0 || getChildCount() == 0) {
            return null;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        return position < strip.getChildCount() ? strip.getChildAt(position) : null;
    }
}
