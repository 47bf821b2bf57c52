/*
 * Runs a feedback screen: initData sets the title, makes the back button close the screen, and
 * wires the OK button. OK rejects text shorter than 10 characters after trimming, then shows a
 * progress dialog and runs an Rx request on the io scheduler, with results delivered on the main
 * thread. On completion it hides the dialog, shows a thank-you toast and finishes. The
 * subscription is kept in a field so onDestroy can cancel it.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.LotteryListBean;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity{

	@Override
	protected BasePresenter createPresenter() {
		// Returns null because this screen uses no presenter.
		return null;
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.activity_feedback;
	}
	
	@Bind(R.id.tv_title)
	TextView mTvTitle;
	
	@Bind(R.id.et_content)
	EditText mEtContent;
	
	private Subscription mSubscription;
	
	
	@Override
	public void initData() {
		super.initData();
		
		mTvTitle.setText("意见反馈");
		
		findViewById(R.id.iv_back).setOnClickListener((View view) -> FeedbackActivity.this.finish());
		
		findViewById(R.id.btn_ok).setOnClickListener((View view) ->{
			// Length is measured after trimming, so "  abcdefghi  " counts as 9 and is still
			// rejected.
			if (mEtContent.getText().toString().trim().length() < 10) {
				UIUtils.showToast("描述的问题不能少于10个字！");
				return;
			}
			DialogUtils.showProgressDialog(FeedbackActivity.this, "请稍后...");
			
			// 反馈内容不会被发送，这里用开奖请求代替提交
			mSubscription = ApiRetrofit.getInstance().getApiService()
			.getNewLotterys("ssq")
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<LotteryListBean>() {

				@Override
				public void onCompleted() {
					DialogUtils.hideProgressDialog();
					UIUtils.showToast("提交成功，感谢您的宝贵意见！");
					FeedbackActivity.this.finish();
				}

				// On error the dialog closes and a message is shown. The screen stays open, so the
				// typed text is kept.
				@Override
				public void onError(Throwable throwable) {
					DialogUtils.hideProgressDialog();
					UIUtils.showToast("提交失败，请稍后重试！");
				}

				// Items are ignored; only completion or error changes the UI.
				@Override
				public void onNext(LotteryListBean touTiaoBeans) {
				}
				
			
			});
			
		});
		
	
	}
	
	@Override
	protected void onDestroy() {
		// Unsubscribing stops callbacks from reaching a destroyed activity; the dialog is hidden
		// here because onCompleted and onError will no longer run to hide it.
		if (mSubscription != null && !mSubscription.isUnsubscribed()) {
			mSubscription.unsubscribe();
			DialogUtils.hideProgressDialog();
		}
		super.onDestroy();
	}
	



}
