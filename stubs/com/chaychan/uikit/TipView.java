// Stand-in for chaychan's UIKit TipView (not served by any registry): a one-line tip bar, hidden
// until show() is called, that hides itself again after a short while.
package com.chaychan.uikit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TipView extends TextView {
    public static final String TIP_TEXT = "网络不可用，请稍后重试";
    private static final long SHOW_MILLIS = 2000;
    private final Runnable mHide = () -> setVisibility(GONE);

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
        setBackgroundColor(Color.parseColor("#FFF1D7"));
        setTextColor(Color.parseColor("#D33D3C"));
        setText(TIP_TEXT);
        setVisibility(GONE);
    }

    public void show() {
        removeCallbacks(mHide);
        setVisibility(VISIBLE);
        postDelayed(mHide, SHOW_MILLIS);
    }
}
