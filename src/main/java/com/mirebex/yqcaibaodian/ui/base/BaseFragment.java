/*
 * Keeps one root view for the life of the fragment instance, so setup and the first loadData run
 * once even when the view is requested again. The StateView's retry is routed to loadData.
 * onDestroy unbinds views and detaches the presenter, which stops its requests. Small helpers look
 * views up in that root, and EventBus registration is guarded so it runs at most once per
 * subscriber.
 */
package com.mirebex.yqcaibaodian.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.nukc.stateview.StateView;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Fragment base: inflates provideContentViewId, binds it, creates the presenter, puts the
 * StateView over getStateViewRoot, runs initView, initData and initListener, then loadData.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment {
    protected T mPresenter;
    protected Activity mActivity;
    protected StateView mStateView;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so subclasses can rely on this during initView and
        // loadData.
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built only on the first call; later calls return the same view, keeping bindings,
        // presenter and shown content. A reused view still attached to its old parent is removed
        // first, because adding a view that already has a parent throws.
        if (rootView == null) {
            rootView = inflater.inflate(provideContentViewId(), container, false);
            ButterKnife.bind(this, rootView);
            mPresenter = createPresenter();
            // Runs after inflation and binding, so an overriding getStateViewRoot must name a view
            // that already exists; initView has not run yet.
            mStateView = StateView.inject(getStateViewRoot());
            // Retry loads again, unless a screen sets a listener of its own.
            mStateView.setOnRetryClickListener(this::loadData);
            initView(rootView);
            initData();
            initListener();
            // Comes after initListener, so listeners are in place before the first results arrive.
            loadData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds here rather than when the view is destroyed, because the same bound root view is
        // reused while the fragment lives.
        ButterKnife.unbind(this);
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * The view the StateView covers; the root view unless a subclass names another.
     */
    public View getStateViewRoot() {
        return rootView;
    }

    public void initView(View rootView) {
    }

    public void initData() {
    }

    public void initListener() {
    }

    /**
     * The title a host shows for this screen; read before the view exists.
     */
    public String initTitle() {
        return "";
    }

    /**
     * Valid only once onCreateView has built rootView; before that, rootView is null and this
     * throws NullPointerException.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The id must name a TextView or the cast throws ClassCastException; an id not in the root
     * gives null and a NullPointerException.
     */
    public void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    public void setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }

    public void registerEventBus(Object subscriber) {
        // EventBus throws when one subscriber registers twice, so the check keeps repeated calls
        // harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    protected abstract T createPresenter();

    protected abstract int provideContentViewId();

    protected abstract void loadData();
}
