// Stand-in for kekstudio's DachshundTabLayout LineMoveIndicator (not served by any registry): a line
// under the selected tab that slides to the next selected tab.
package com.kekstudio.dachshundtablayout.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.res.ColorStateList;

import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class LineMoveIndicator {
    private static final long DURATION = 300;

    private final DachshundTabLayout mTabLayout;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHeight;
    private ValueAnimator mAnimator;
    private float mLeft;
    private float mRight;

    public LineMoveIndicator(DachshundTabLayout tabLayout) {
        mTabLayout = tabLayout;
        mHeight = (int) (3 * tabLayout.getResources().getDisplayMetrics().density);
    }

    public boolean isMoving() {
        return mAnimator != null && mAnimator.isRunning();
    }

    /**
     * Moves the line to span [left, right], sliding from where it is when animate is set and the
     * line has been placed before.
     */
    public void moveTo(int left, int right, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate || mRight <= mLeft) {
            mLeft = left;
            mRight = right;
            mTabLayout.invalidate();
            return;
        }
        final float fromLeft = mLeft;
        final float fromRight = mRight;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            mLeft = fromLeft + (left - fromLeft) * f;
            mRight = fromRight + (right - fromRight) * f;
            mTabLayout.invalidate();
        });
        mAnimator.start();
    }

    /**
     * Draws the line at the bottom of the tab layout in the selected tab text colour.
     */
    public void draw(Canvas canvas) {
        if (mRight <= mLeft) {
            return;
        }
        ColorStateList colors = mTabLayout.getTabTextColors();
        int color = colors == null ? Color.RED
                : colors.getColorForState(new int[]{android.R.attr.state_selected}, colors.getDefaultColor());
        mPaint.setColor(color);
        int bottom = mTabLayout.getHeight();
        canvas.drawRect(mLeft, bottom - mHeight, mRight, bottom, mPaint);
    }
}
