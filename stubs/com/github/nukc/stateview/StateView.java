// Stand-in for nukc's StateView (not served by any registry): a view laid over a parent that swaps
// between the content and a loading, empty or retry view.
package com.github.nukc.stateview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StateView extends FrameLayout {
    public static final String LOADING = "加载中…";
    public static final String EMPTY = "暂无数据";
    public static final String RETRY = "加载失败，点击重试";

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private final ProgressBar mLoadingView;
    private final TextView mTextView;
    private OnRetryClickListener mRetryClickListener;
    private boolean mRetryShown;

    public StateView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        mLoadingView = new ProgressBar(context);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.DKGRAY);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTextView.setOnClickListener(v -> {
            if (mRetryShown && mRetryClickListener != null) {
                showLoading();
                mRetryClickListener.onRetryClick();
            }
        });
        setVisibility(GONE);
    }

    /**
     * Lays a StateView over the given view: into it when it is a FrameLayout (not a ScrollView,
     * which holds one child) or a RelativeLayout, else into a FrameLayout that takes its place in
     * its parent. A root of another kind without a parent takes it as its last child.
     */
    public static StateView inject(View view) {
        StateView stateView = new StateView(view.getContext());
        ViewGroup host;
        boolean frameHost = view instanceof FrameLayout && !(view instanceof android.widget.ScrollView);
        if (frameHost || view instanceof android.widget.RelativeLayout || view.getParent() == null) {
            host = (ViewGroup) view;
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.addView(frame, index, params);
            host = frame;
        }
        host.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return stateView;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mRetryClickListener = listener;
    }

    public void showLoading() {
        show(true, LOADING, false);
    }

    public void showEmpty() {
        show(false, EMPTY, false);
    }

    public void showRetry() {
        show(false, RETRY, true);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    private void show(boolean loading, String text, boolean retry) {
        mRetryShown = retry;
        mLoadingView.setVisibility(loading ? VISIBLE : GONE);
        mTextView.setVisibility(loading ? GONE : VISIBLE);
        mTextView.setText(text);
        setVisibility(VISIBLE);
        bringToFront();
    }
}
