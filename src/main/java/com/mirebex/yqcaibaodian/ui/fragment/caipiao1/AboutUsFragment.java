/*
 * Drives a settings screen that shows the cache size and app version, stores two switch states in
 * preferences, and attaches click handlers to the layout rows. The version row makes a network
 * request for "ssq" lottery data and, when it completes, shows an "already the latest version"
 * toast. mSubscription keeps that request so onDestroy can cancel it and close the progress
 * dialog. loadData and onResume read tvCache, sb1 and sb2 directly, so these must already be bound
 * by the view binder.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.LotteryListBean;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao6.About6Fragment;
import com.mirebex.yqcaibaodian.utils.CacheUtil;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.PreUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AboutUsFragment extends BaseFragment {


    @Bind(R.id.tv_clear_cache)
    TextView tvCache;
    @Bind(R.id.checkbox1)
    Switch sb1;
    @Bind(R.id.checkbox2)
    Switch sb2;

    /**
     * Only the most recent version-check request is kept here, and onDestroy cancels just that
     * one.
     */
    private Subscription mSubscription;


    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, AboutUsFragment.class);
    }

    @Override
    public String initTitle() {
        return "设置";
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter; the handlers call the utility classes directly.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_about_us;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the size shown picks up cache changes made while the screen
            // was away. If reading the size throws, the exception is only printed and the previous
            // text stays.
            tvCache.setText(CacheUtil.getTotalCacheSize(getActivity())+ "  ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is hidden here only while a request is still running, because onCompleted and
        // onError already hide it.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            DialogUtils.hideProgressDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        setText(R.id.tv_version, String.format("v%s  ", UIUtils.getVersionName(getActivity())));


        // With nothing stored, sb1 starts off and sb2 starts on. Each toggle writes its new state
        // to preferences at once.
        sb1.setChecked(PreUtils.getBoolean("SwitchButton1",false));
        sb1.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> PreUtils.putBoolean("SwitchButton1",isChecked));

        sb2.setChecked(PreUtils.getBoolean("SwitchButton2",true));
        sb2.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> PreUtils.putBoolean("SwitchButton2",isChecked));

        findViewById(R.id.lay_aboutus).setOnClickListener(view -> {
            About6Fragment.launch(getActivity());
        });

        findViewById(R.id.lay_version).setOnClickListener(view -> {
            DialogUtils.showProgressDialog(getActivity(), "请稍后...");
            // The response content is never used because onNext is empty. The success toast comes
            // from onCompleted, and an error only closes the dialog without any message.
            mSubscription = ApiRetrofit.getInstance().getApiService().getNewLotterys("ssq").subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LotteryListBean>() {
                @Override
                public void onCompleted() {
                    DialogUtils.hideProgressDialog();
                    UIUtils.showToast("已经是最新版本！");
                }

                @Override
                public void onError(Throwable e) {
                    DialogUtils.hideProgressDialog();
                }

                @Override
                public void onNext(LotteryListBean touTiaoBeans) {

                }
            });
        });

        findViewById(R.id.lay_clear_chche).setOnClickListener(view -> {
            DialogUtils.showProgressDialog(getActivity(), "请稍后...");
            CacheUtil.clearAllCache(getActivity());
            // The size is read again after clearing. The finally block closes the progress dialog
            // even when reading the size throws.
            try {
                tvCache.setText(CacheUtil.getTotalCacheSize(getActivity()) + "  ");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DialogUtils.hideProgressDialog();
            }
        });

        findViewById(R.id.lay_feedback).setOnClickListener(view -> {
            getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
        });

        findViewById(R.id.lay_dianzan).setOnClickListener(view -> {
            giveFavor();
        });

        findViewById(R.id.lay_share).setOnClickListener(view -> {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "简单好用，推荐你也来用一下。");
            getActivity().startActivity(android.content.Intent.createChooser(i, "分享"));
        });
    }

    private void giveFavor() {
        try {
            // The market scheme targets the store page for this app's own package. If no app
            // handles it, ActivityNotFoundException is caught and only printed, so the tap has no
            // visible effect.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


}
