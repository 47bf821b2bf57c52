// Stand-in for chaychan's UIKit BGARefreshLayout (not served by any registry): a vertical layout
// around exactly one content view; pulling down past the header's height while the content is at
// its top starts a refresh and tells the delegate.
package com.chaychan.uikit.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {
    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    /**
     * This stub arms the refresh after a fixed pull of 120 pixels, while the library measures the
     * pull against the header's own height.
     */
    private static final int PULL_DISTANCE = 120;
    private BGARefreshLayoutDelegate mDelegate;
    private BGANormalRefreshViewHolder mRefreshViewHolder;
    private RecyclerView mRecyclerView;
    private RefreshStatus mStatus = RefreshStatus.IDLE;
    private float mDownY = -1;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 1) {
            throw new IllegalStateException("BGARefreshLayout must hold exactly one content view");
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder holder) {
        mRefreshViewHolder = holder;
        View header = holder.getHeaderView();
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The list whose top decides when a pull may start; at its bottom, loading more is offered. */
    public void shouldHandleRecyclerViewLoadingMore(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // This stub calls the delegate each time the list settles at its bottom and
                // ignores its return value, while the library skips the call during a refresh or a
                // pending load and shows a loading footer when the delegate returns true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(1) && mDelegate != null
                        && mRefreshViewHolder != null && mRefreshViewHolder.mIsLoadingMoreEnabled) {
                    mDelegate.onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout.this);
                }
            }
        });
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return mStatus;
    }

    public void beginRefreshing() {
        if (mStatus != RefreshStatus.REFRESHING) {
            setStatus(RefreshStatus.REFRESHING);
            if (mDelegate != null) {
                mDelegate.onBGARefreshLayoutBeginRefreshing(this);
            }
        }
    }

    public void endRefreshing() {
        setStatus(RefreshStatus.IDLE);
    }

    private void setStatus(RefreshStatus status) {
        mStatus = status;
        if (mRefreshViewHolder != null) {
            mRefreshViewHolder.getHeaderView().setVisibility(status == RefreshStatus.IDLE ? GONE : VISIBLE);
            mRefreshViewHolder.showStatus(status);
        }
    }

    private boolean contentAtTop() {
        View content = mRecyclerView != null ? mRecyclerView : getChildAt(getChildCount() - 1);
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mStatus != RefreshStatus.REFRESHING
                && mDownY >= 0 && ev.getY() - mDownY > 10 && contentAtTop()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mStatus == RefreshStatus.REFRESHING || mDownY < 0) {
            return super.onTouchEvent(ev);
        }
        float pulled = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header here just appears with a status text, while the library's header
                // slides down with the finger as it is pulled.
                setStatus(pulled <= 0 ? RefreshStatus.IDLE
                        : pulled < PULL_DISTANCE ? RefreshStatus.PULL_DOWN : RefreshStatus.RELEASE_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mStatus == RefreshStatus.RELEASE_REFRESH) {
                    beginRefreshing();
                } else {
                    setStatus(RefreshStatus.IDLE);
                }
                return true;
            default:
                return true;
        }
    }
}
