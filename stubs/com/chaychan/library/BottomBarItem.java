// Stand-in for chaychan's BottomBarItem (not served by any registry): one bottom-bar tab whose icon
// shows the selected drawable while its status is true.
package com.chaychan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BottomBarItem extends LinearLayout {
    private final ImageView mImageView;
    private int mIconSelectedResourceId;
    private boolean mSelected;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mImageView = new ImageView(context);
        addView(mImageView);
    }

    public void setIconSelectedResourceId(int resId) {
        mIconSelectedResourceId = resId;
        refreshIcon();
    }

    /** true shows the selected icon; false, or a resource id of 0, leaves the icon as it is. */
    public void setStatus(boolean selected) {
        mSelected = selected;
        refreshIcon();
    }

    public ImageView getImageView() {
        return mImageView;
    }

    private void refreshIcon() {
        if (mSelected && mIconSelectedResourceId != 0) {
            mImageView.setImageResource(mIconSelectedResourceId);
        }
    }
}
