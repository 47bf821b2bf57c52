/*
 * Shows the details of one lottery draw for a lottery type code: the drawn numbers, issue, date,
 * sales, jackpot and prize tiers. launch passes the type and an optional draw record as intent
 * extras. initData renders a passed record at once; otherwise it requests recent draws for the
 * type and renders the first one returned. The loaded record is kept in mKaiJiang, which the
 * confirm button needs to open a web page for that issue. The request subscription is kept so that
 * onDestroy can cancel it.
 */
package com.mirebex.yqcaibaodian.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.Bounus;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.utils.AmountUtils;
import com.mirebex.yqcaibaodian.utils.DialogUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZhongJiangActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.lay_hongqiu) LinearLayout layRedBall;
    @Bind(R.id.lay_zhongjiang) LinearLayout layZhongJiang;
    @Bind(R.id.tv_title) TextView tvTitle;

    /**
     * initData replaces this initial value with the intent extra, which is null when the extra is
     * absent. In that case no title matches and the jackpot row is hidden.
     */
    private String qiuType = "FC_SSQ";
    private CPKaiJiang mKaiJiang;
    private Subscription mSubscription;

    public static void launch(Activity from, String type) {
        launch(from, type, null);
    }

    /**
     * The record must be Serializable because initData reads it back with getSerializableExtra; a
     * null record makes the screen fetch the draw itself.
     */
    public static void launch(Activity from, String type, CPKaiJiang kaiJiang) {
        Intent intent = new Intent(from, ZhongJiangActivity.class);
        intent.putExtra("qiuType", type);
        intent.putExtra("kaiJiang", kaiJiang);
        from.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_kaijiang_detail;
    }

    @Override
    public void initView() {
        super.initView();

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        qiuType = getIntent().getStringExtra("qiuType");
        mKaiJiang = (CPKaiJiang) getIntent().getSerializableExtra("kaiJiang");

        // Only three type codes set a title; any other code leaves the title text unchanged.
        if ("FC_SSQ".equals(qiuType)) {
            tvTitle.setText("双色球");
        } else if ("FC_3D".equals(qiuType)) {
            tvTitle.setText("福彩3D");
        } else if ("FC_QLC".equals(qiuType)) {
            tvTitle.setText("七乐彩");
        }

        if (mKaiJiang != null) {
            setKaiJiangNum(mKaiJiang);
        } else {
            DialogUtils.showProgressDialog(this, "请稍后...");
            // Runs the request on the io scheduler and delivers results on the main thread, so
            // onNext can update views; the progress dialog shown just before is hidden on
            // completion and on error.
            mSubscription = ApiRetrofit.getInstance().getApiService().getKjNational(qiuType, 1, 5)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CPKaiJiangs>() {
                        @Override
                        public void onCompleted() {
                            DialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            DialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onNext(CPKaiJiangs kaijiangs) {
                            if (kaijiangs != null && !kaijiangs.getDataList().isEmpty()) {
                                // Only filled when getDataList() has at least one entry.
                                mKaiJiang = kaijiangs.getDataList().get(0);
                                setKaiJiangNum(mKaiJiang);
                            }
                        }
                    });
        }
    }


    private void setKaiJiangNum(CPKaiJiang kaijiang) {
        // Splits on runs of spaces, so "03 11  25" gives three balls; a leading space would add an
        // empty first token, shown as an empty ball. Clearing the row first keeps repeat calls
        // from stacking balls.
        String[] hongqiu = kaijiang.getKjznum().split("[ ]{1,}");
        layRedBall.removeAllViews();
        for (String num : hongqiu) {
            TextView tv = (TextView) View.inflate(this, R.layout.textview_hongqiu, null);
            tv.setText(num);
            layRedBall.addView(tv);
        }

        ((TextView) findViewById(R.id.tv_kjqi)).setText(String.format("第%s期开奖号码", kaijiang.getKjIssue()));
        ((TextView) findViewById(R.id.tv_time1)).setText(String.format("%s", kaijiang.getKjdate()));

        // 蓝球
        if ("FC_3D".equals(qiuType)) {
            // FC_3D has this row hidden; every other type shows it, filled from getKjtnum().
            findViewById(R.id.lay_lanqiu).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lay_lanqiu).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_lanqiu)).setText(kaijiang.getKjtnum());
        }

        ((TextView) findViewById(R.id.tv_xiaoshou)).setText( AmountUtils.moneyFormat(kaijiang.getTzmoney()) + "元"); // 销售额

        // 奖池
        if ("FC_SSQ".equals(qiuType)) {
            ((TextView) findViewById(R.id.tv_jiangchi)).setText(AmountUtils.moneyFormat(kaijiang.getJcmoney()) + "元");
        } else {
            // Only FC_SSQ shows the jackpot; this branch hides the row, and no later call shows it
            // again.
            findViewById(R.id.lay_jiangchi).setVisibility(View.GONE);
        }

        // 中奖情况
        layZhongJiang.removeAllViews();
        // Inflates one row per prize tier in list order; the container was cleared first, so a
        // second render replaces the rows instead of appending to them.
        for (Bounus bounus : kaijiang.getBonus()) {
            View view = View.inflate(this, R.layout.item_kaijaing_detail, null);
            ((TextView) view.findViewById(R.id.tv_dengjiang)).setText(bounus.getZname()); // 等奖
            ((TextView) view.findViewById(R.id.tv_zhongjiagn_shuliang)).setText(bounus.getZnum()); // 中奖注数
            ((TextView) view.findViewById(R.id.tv_zhongjiang_amount)).setText(bounus.getMoney()); // 金额

            layZhongJiang.addView(view);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a request still in flight so its callbacks stop after the activity is gone, and
        // hides the progress dialog that onCompleted or onError would otherwise have hidden.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            DialogUtils.hideProgressDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_ok:
                // 开奖数据尚未加载时不跳转
                if (mKaiJiang == null) {
                    break;
                }
                // Puts the current type code and the loaded issue into the query of the detail
                // page opened in the web view.
                String url = String.format("http://m.zhcw.com/kaijiang/kj_data.jsp?lottery=%s&kjissue=%s", qiuType, mKaiJiang.getKjIssue());
                CPWebViewActivity.launch(this, url, R.dimen.y30);
                break;
        }
    }
}
