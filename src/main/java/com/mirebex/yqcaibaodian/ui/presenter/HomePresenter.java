/*
 * Home-screen presenter that fetches headline items and the latest draw results from mApiService
 * and hands each result to the ICPHomeView. Both requests register an rx Subscriber through
 * addSubscription; success goes to a view callback, and both completion and error hide the
 * progress dialog.
 */
package com.mirebex.yqcaibaodian.ui.presenter;

import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;

import rx.Subscriber;

public class HomePresenter extends BasePresenter<ICPHomeView> {
	public HomePresenter(ICPHomeView mView) {
		super(mView);
	}

	public void getHomeTouTiao() {
		addSubscription(mApiService.getHomeTouTiao(), new Subscriber<TouTiaoBeans>() {
			@Override
			public void onCompleted() {
				DialogUtils.hideProgressDialog();
			}

			@Override
			public void onError(Throwable throwable) {
				// The dialog is hidden here as well because RxJava never calls onCompleted after
				// onError.
				DialogUtils.hideProgressDialog();
				mView.onError();
			}

			@Override
			public void onNext(TouTiaoBeans touTiaoBeans) {
				mView.onGetHomeTouTiaoSuccess(touTiaoBeans);
			}
		});
	}

	public void getOneKaiJiang() {
		addSubscription(mApiService.getOneNewKaiJiang(), new Subscriber<CPKaiJiangs>() {
			@Override
			public void onCompleted() {
				DialogUtils.hideProgressDialog();
			}

			@Override
			public void onError(Throwable throwable) {
				// Same error path as the headline request, so the view gets one onError for either
				// failure.
				DialogUtils.hideProgressDialog();
				mView.onError();
			}

			@Override
			public void onNext(CPKaiJiangs kaiJiangs) {
				mView.onGetOneKaiJiangSuccess(kaiJiangs);
			}
		});
	}
}
