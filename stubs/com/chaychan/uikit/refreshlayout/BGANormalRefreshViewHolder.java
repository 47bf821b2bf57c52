// Stand-in for chaychan's UIKit BGANormalRefreshViewHolder (not served by any registry): the
// header text line a BGARefreshLayout shows while it is pulled, released and refreshing.
package com.chaychan.uikit.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BGANormalRefreshViewHolder {
    private final Context mContext;
    final boolean mIsLoadingMoreEnabled;
    private int mBackgroundColorRes;
    private String mPullDownText = "";
    private String mReleaseText = "";
    private String mRefreshingText = "";
    private TextView mHeaderView;

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public void setRefreshViewBackgroundColorRes(int colorRes) {
        mBackgroundColorRes = colorRes;
    }

    public void setPullDownRefreshText(String text) {
        mPullDownText = text;
    }

    public void setReleaseRefreshText(String text) {
        mReleaseText = text;
    }

    public void setRefreshingText(String text) {
        mRefreshingText = text;
    }

    /** Built when a layout takes the holder, so an unattached holder never touches views. */
    TextView getHeaderView() {
        if (mHeaderView == null) {
            // The header here is a single text line, while the library's holder inflates a header
            // with an arrow and a spinning progress image.
            mHeaderView = new TextView(mContext);
            mHeaderView.setGravity(Gravity.CENTER);
            mHeaderView.setPadding(0, 30, 0, 30);
            if (mBackgroundColorRes != 0) {
                mHeaderView.setBackgroundResource(mBackgroundColorRes);
            }
        }
        return mHeaderView;
    }

    void showStatus(BGARefreshLayout.RefreshStatus status) {
        switch (status) {
            case PULL_DOWN:
                mHeaderView.setText(mPullDownText);
                break;
            case RELEASE_REFRESH:
                mHeaderView.setText(mReleaseText);
                break;
            case REFRESHING:
                mHeaderView.setText(mRefreshingText);
                break;
            default:
                break;
        }
    }
}
