package com.mirebex.yqcaibaodian.view.base;

/**
 * A list screen fed by SwipeListPresenter.
 *
 * @param <B>  one row
 * @param <Bs> the response one request returns
 */
public interface ISwipeListView<B, Bs> {
    void onGetSwipeListSuccess(Bs response);

    void onError();
}
