package com.mirebex.yqcaibaodian.ui.presenter.base;

import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.view.base.ISwipeListView;

import java.io.Serializable;

import rx.Observable;
import rx.Subscriber;

/**
 * Runs one list request and hands its response, or the failure, to the list view.
 */
public class SwipeListPresenter<B extends Serializable, Bs extends Serializable> extends BasePresenter<ISwipeListView<B, Bs>> {

    public SwipeListPresenter(ISwipeListView<B, Bs> view) {
        super(view);
    }

    /**
     * Some screens give no request until they know what to ask for; a null observable asks nothing.
     */
    public void getList(Observable<Bs> observable) {
        if (observable == null) {
            return;
        }
        addSubscription(observable, new Subscriber<Bs>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mView.onError();
            }

            @Override
            public void onNext(Bs response) {
                mView.onGetSwipeListSuccess(response);
            }
        });
    }
}
