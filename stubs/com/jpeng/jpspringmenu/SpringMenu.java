// Stand-in for JPeng's JPSpringMenu (not served by any registry): a side menu built from a layout
// that slides in from the left on a rebound spring, over the activity's own views.
package com.jpeng.jpspringmenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the activity's views under itself, so every touch the activity hands to
 * {@link #dispatchTouchEvent} reaches them while the menu is shut. A drag from the left edge
 * (within the drag offset) pulls the menu out; while it is out the menu takes the window's
 * touches, and a tap or a drag back beside it shuts it. Each direct child of the menu layout
 * follows on its own spring, a little after the one before.
 */
public class SpringMenu extends FrameLayout {

    private static final float SHADE_ALPHA = 0.4f;
    private static final long CHILD_DELAY_MS = 40;

    private final View mContent;
    private final View mShade;
    private final ViewGroup mMenuHolder;
    private final ViewGroup mMenuView;
    private final Spring mSpring;
    private final List<Spring> mChildSprings = new ArrayList<>();
    private final int mTouchSlop;

    private MenuListener mMenuListener;
    private boolean mFadeEnable;
    private float mDragOffset = 0.1f;
    private float mMenuWidth = 0.6f;
    private boolean mOpened;

    private float mDownX;
    private float mDownY;
    private float mDownProgress;
    private boolean mFromEdge;
    private boolean mDragging;

    public SpringMenu(Activity activity, int layoutRes) {
        super(activity);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        // The activity's views move under the menu, and the menu takes their place in the window.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mShade = new View(activity);
        mShade.setBackgroundColor(Color.BLACK);
        mShade.setAlpha(0f);
        mShade.setVisibility(GONE);
        addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The holder lets touches through to the content while the menu is shut, even when a
        // closing slide has not come to rest yet.
        mMenuHolder = new FrameLayout(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return (mOpened || mDragging) && super.dispatchTouchEvent(ev);
            }
        };
        mMenuHolder.setVisibility(GONE);
        mMenuView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutRes, mMenuHolder, false);
        mMenuHolder.addView(mMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));

        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        SpringSystem springSystem = SpringSystem.create();
        mSpring = springSystem.createSpring();
        mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 7));
        mSpring.setOvershootClampingEnabled(true);
        mSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                applyProgress((float) spring.getCurrentValue());
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                if (!mDragging) {
                    onSettled();
                }
            }
        });
        SpringConfig childConfig = SpringConfig.fromOrigamiTensionAndFriction(20, 5);
        for (int i = 0; i < mMenuView.getChildCount(); i++) {
            final View child = mMenuView.getChildAt(i);
            Spring childSpring = springSystem.createSpring();
            childSpring.setSpringConfig(childConfig);
            childSpring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    child.setTranslationX((float) (-(1 - spring.getCurrentValue()) * menuWidthPx()));
                }
            });
            mChildSprings.add(childSpring);
        }
    }

    public void setFadeEnable(boolean fadeEnable) {
        mFadeEnable = fadeEnable;
    }

    /**
     * The spring each item of the menu follows as it comes in.
     */
    public void setChildSpringConfig(SpringConfig config) {
        for (Spring spring : mChildSprings) {
            spring.setSpringConfig(config);
        }
    }

    /**
     * How far from the left edge, as a share of the width, a drag may start to pull the menu out.
     */
    public void setDragOffset(float dragOffset) {
        mDragOffset = dragOffset;
    }

    /**
     * The menu's width as a share of the window's width.
     */
    public void setMenuWidth(float menuWidth) {
        mMenuWidth = menuWidth;
        requestLayout();
    }

    public void setMenuListener(MenuListener menuListener) {
        mMenuListener = menuListener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openMenu() {
        if (mOpened) {
            return;
        }
        mOpened = true;
        showMenuViews();
        mSpring.setEndValue(1);
        // The items start outside and come in one after another.
        for (int i = 0; i < mChildSprings.size(); i++) {
            final Spring childSpring = mChildSprings.get(i);
            childSpring.setCurrentValue(0);
            postDelayed(() -> {
                if (mOpened) {
                    childSpring.setEndValue(1);
                }
            }, i * CHILD_DELAY_MS);
        }
    }

    public void closeMenu() {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        mSpring.setEndValue(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMenuHolder.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * mMenuWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownProgress = (float) mSpring.getCurrentValue();
                mDragging = false;
                mFromEdge = !mOpened && ev.getX() <= getWidth() * mDragOffset;
                // Beside the open menu, a touch belongs to the menu, not to the views under it.
                return mOpened && ev.getX() > menuWidthPx();
            case MotionEvent.ACTION_MOVE:
                if ((mFromEdge || mOpened) && isHorizontalDrag(ev)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mOpened || mFromEdge;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                if (mDragging) {
                    float progress = mDownProgress + (ev.getX() - mDownX) / Math.max(1f, menuWidthPx());
                    mSpring.setCurrentValue(Math.max(0f, Math.min(1f, progress)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    boolean open = mSpring.getCurrentValue() > 0.5;
                    // The items are already in place, so only the menu itself is sent home.
                    mOpened = open;
                    mSpring.setEndValue(open ? 1 : 0);
                    if (mSpring.isAtRest()) {
                        onSettled();
                    }
                } else {
                    closeMenu();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private void startDrag() {
        mDragging = true;
        for (Spring childSpring : mChildSprings) {
            childSpring.setCurrentValue(1);
        }
        showMenuViews();
    }

    private void showMenuViews() {
        mMenuHolder.setVisibility(VISIBLE);
        if (mFadeEnable) {
            mShade.setVisibility(VISIBLE);
        }
        applyProgress((float) mSpring.getCurrentValue());
    }

    private void applyProgress(float progress) {
        mMenuHolder.setTranslationX(-(1 - progress) * menuWidthPx());
        mShade.setAlpha(mFadeEnable ? SHADE_ALPHA * progress : 0f);
        if (mMenuListener != null) {
            mMenuListener.onProgressUpdate(progress, mOpened);
        }
    }

    private void onSettled() {
        if (mOpened) {
            if (mMenuListener != null) {
                mMenuListener.onMenuOpen();
            }
        } else {
            mMenuHolder.setVisibility(GONE);
            mShade.setVisibility(GONE);
            for (Spring childSpring : mChildSprings) {
                childSpring.setCurrentValue(0);
            }
            if (mMenuListener != null) {
                mMenuListener.onMenuClose();
            }
        }
    }

    private float menuWidthPx() {
        int width = mMenuHolder.getWidth();
        return width > 0 ? width : getWidth() * mMenuWidth;
    }
}
