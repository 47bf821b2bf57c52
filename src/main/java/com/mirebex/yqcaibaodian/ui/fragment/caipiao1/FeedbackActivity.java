/*
 * Runs a feedback screen with a text field, a back button and a confirm button. initData sets the
 * title and wires both buttons. Confirming checks the trimmed text length and then starts an
 * RxJava request on the io scheduler, with results delivered on the main thread. On completion the
 * activity toasts and finishes; on error it toasts and stays open. onDestroy cancels a pending
 * request so no callback runs after the screen is gone.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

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

public class FeedbackActivity extends BaseActivity {


    @Bind(R.id.et_content)
    EditText mEtContent;
    @Bind(R.id.tv_title)
    TextView mTvTitle;

    private Subscription mSubscription;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all the screen's logic sits in initData's listeners.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initData() {
        super.initData();
        mTvTitle.setText("意见反馈");
        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            finish();
        });
        findViewById(R.id.btn_ok).setOnClickListener((v) -> {
            // Trimming means whitespace does not count toward the limit. For example, "  abc  "
            // becomes "abc", length 3, and is rejected.
            String content = mEtContent.getText().toString().trim();
            if (content.length() < 10) {
                UIUtils.showToast("描述的问题不能少于10个字！");
            } else {
                DialogUtils.showProgressDialog(this, "请稍后...");
                // The subscription is kept in a field so onDestroy can cancel it. The progress
                // dialog shown just before stays up until onCompleted or onError hides it.
                mSubscription = ApiRetrofit.getInstance().getApiService()
                        .getNewLotterys("ssq")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<LotteryListBean>() {
                            @Override
                            public void onCompleted() {
                                DialogUtils.hideProgressDialog();
                                UIUtils.showToast("提交成功，感谢您的宝贵意见！");
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                DialogUtils.hideProgressDialog();
                                UIUtils.showToast("提交失败，请稍后重试！");
                            }

                            // The emitted item is ignored; only completion or failure affects the
                            // screen.
                            @Override
                            public void onNext(LotteryListBean lotteryListBean) {

                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing only while still active stops later callbacks. The dialog is hidden here
        // because neither callback will run to hide it.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            DialogUtils.hideProgressDialog();
        }
        super.onDestroy();
    }


}
