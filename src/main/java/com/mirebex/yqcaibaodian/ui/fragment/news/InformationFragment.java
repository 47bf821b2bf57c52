/*
 * Builds the news home screen: a banner of three local images and four sections that each show up
 * to three headlines from a separate request. loadData starts four RxJava requests on the io
 * scheduler and receives the results on the main thread. It trims each result and passes it to
 * setNewsList, which rebuilds that section's rows. Every subscription goes into one shared list so
 * onDestroy can cancel the ones still running, and the "more" labels route through onClick to the
 * full list screens.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.transformer.TransitionEffect;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.api.ApiRetrofit;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.mirebex.yqcaibaodian.ui.common.CPWebView500Activity;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.WebView9188Fragment;
import com.mirebex.yqcaibaodian.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 资讯页面
 */

public class InformationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These fields are filled from the matching layout ids by the view binder and set back to null
     * on unbind.
     */
    @Bind(R.id.banner)
    BGABanner bgaBanner;
    @Bind(R.id.lay_caixun)
    LinearLayout layCaiXun;
    @Bind(R.id.lay_football)
    LinearLayout layFootBall;
    @Bind(R.id.lay_basketball)
    LinearLayout layBasketball;
    @Bind(R.id.lay_policy)
    LinearLayout layPolicy;

    /**
     * Holds each request started by loadNews and loadBall; entries are only added, and onDestroy
     * walks the whole list.
     */
    private List<Subscription> mSubscriptions = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this screen subscribes to the API itself.
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_information;
    }

    @Override
    public void initListener() {
        // All four "more" labels share this fragment as their listener, and onClick tells them
        // apart by view id.
        findViewById(R.id.tv_more_caixun).setOnClickListener(this);
        findViewById(R.id.tv_more_football).setOnClickListener(this);
        findViewById(R.id.tv_more_basketball).setOnClickListener(this);
        findViewById(R.id.tv_more_policy).setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        // banner
        List<View> views = new ArrayList<>();
        // The banner images are local drawables wrapped by getItemImageView, not pictures loaded
        // over the network.
        views.add(getItemImageView(R.drawable.banner1));
        views.add(getItemImageView(R.drawable.banner2));
        views.add(getItemImageView(R.drawable.banner3));
        bgaBanner.setData(views);
        bgaBanner.setTransitionEffect(TransitionEffect.ZoomFade);
        // Only positions 0 and 1 open a page; a tap on the third image matches no case and does
        // nothing.
        bgaBanner.setDelegate((banner, itemView, model, position) -> {
            switch (position) {
                case 0:
                    WebView9188Fragment.launch(getActivity(),
                            "http://www.sporttery.cn/wap/szcp/gytc/2018/0615/322231.html", R.dimen.y30);
                    break;
                case 1:
                    CPWebView500Activity.launch(getActivity(),
                            "https://m.500.com/info/article/detail-171759.shtml", R.dimen.y27);
                    break;
            }
        });

        // The finance and policy feeds arrive wrapped in TouTiaoBeans and are asked for page 1,
        // while the two ball feeds are plain lists, hence the two loaders.
        loadNews(ApiRetrofit.getInstance().getApiService().getCaixunaoList(1), layCaiXun);
        loadBall(ApiRetrofit.getInstance().getApiService().getFootballList(), layFootBall);
        loadBall(ApiRetrofit.getInstance().getApiService().getBasketballList(), layBasketball);
        loadNews(ApiRetrofit.getInstance().getApiService().getPoliceList(1), layPolicy);
    }

    private ImageView getItemImageView(int resId) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resId);
        // FIT_XY stretches each drawable to fill the banner item whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    private void loadNews(Observable<TouTiaoBeans> observable, final LinearLayout layout) {
        // The dialog is shown once per request and hidden by that request's onCompleted or
        // onError.
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        mSubscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TouTiaoBeans>() {
                    @Override
                    public void onCompleted() {
                        DialogUtils.hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.hideProgressDialog();
                    }

                    @Override
                    public void onNext(TouTiaoBeans touTiaoBeans) {
                        // A null response or null list returns early, so the section keeps
                        // whatever rows it already had.
                        if (touTiaoBeans == null || touTiaoBeans.getDataList() == null) {
                            return;
                        }
                        int count = 0;
                        ArrayList<TouTiaoBean> newsList = new ArrayList<>();
                        for (TouTiaoBean item : touTiaoBeans.getDataList()) {
                            // The post-increment compares before counting: items seen at count 0,
                            // 1 and 2 are added, and the fourth sees 3 and stops, so at most three
                            // are kept; a two-item list keeps both.
                            if (count++ == 3) {
                                break;
                            }
                            newsList.add(item);
                        }
                        setNewsList(layout, newsList);
                    }
                }));
    }

    private void loadBall(Observable<ArrayList<TouTiaoBean>> observable, final LinearLayout layout) {
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        mSubscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<TouTiaoBean>>() {

                    @Override
                    public void onCompleted() {
                        DialogUtils.hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.hideProgressDialog();
                    }

                    @Override
                    public void onNext(ArrayList<TouTiaoBean> touTiaoBeans) {
                        // A null list returns early and leaves the section's previous rows in
                        // place.
                        if (touTiaoBeans == null) {
                            return;
                        }
                        ArrayList<TouTiaoBean> lists = new ArrayList<>();
                        // At most three items are shown, each with its "竞彩：" prefix cut,
                        // whatever the length of the list.
                        for (int i = 0; i < Math.min(3, touTiaoBeans.size()); i++) {
                            // The title is changed on the response object itself, so the trimmed
                            // text is what the row shows and what the detail page receives.
                            if (touTiaoBeans.get(i).getTitle().contains("竞彩：")) {
                                touTiaoBeans.get(i).setTitle(touTiaoBeans.get(i).getTitle().substring(5));
                            }
                            lists.add(touTiaoBeans.get(i));
                        }

                        setNewsList(layout, lists);
                    }
                }));

    }

    @Override
    public void onDestroy() {
        for (Subscription subscription : mSubscriptions) {
            // Only live subscriptions are cancelled; finished ones are skipped. The dialog is
            // hidden after each cancel because a cancelled request never reaches the onCompleted
            // or onError that would hide it.
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                DialogUtils.hideProgressDialog();
            }
        }
        super.onDestroy();
    }

    private void setNewsList(LinearLayout layout, ArrayList<TouTiaoBean> lists) {
        // Returns early if the section view is gone or there is no list. Otherwise it removes all
        // rows first, so a repeated load replaces the section rather than appending to it.
        if (layout == null || lists == null) {
            return;
        }
        layout.removeAllViews();
        for (TouTiaoBean item : lists) {
            // One row per item is inflated from item_home_toutiao with no parent and then attached
            // with addView.
            View view = View.inflate(getActivity(), R.layout.item_home_toutiao, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.tv_time)).setText(
                    TextUtils.isEmpty(item.getPublishDate()) ? item.getPubdate() : item.getPublishDate());

            // The listener captures this iteration's item. Its dimension follows the same
            // publishDate test as the time text: a row that shows pubdate opens with y42, and any
            // other row opens with y35.
            view.setOnClickListener(view1 -> {
                if (TextUtils.isEmpty(item.getPublishDate())) {
                    CPWebViewActivity.launch(getActivity(), item.getUrl(), item.getTitle(), R.dimen.y42);
                } else {
                    CPWebViewActivity.launch(getActivity(), item.getUrl(), item.getTitle(), R.dimen.y35);
                }
            });
            layout.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        // Each label opens the full list for its section; football and basketball share
        // FootballListFragment and are told apart by the argument 1 or 2.
        switch (view.getId()) {
            case R.id.tv_more_caixun:
                CaiXunListFragment.launch(getActivity()); // 财讯
                break;
            case R.id.tv_more_football:
                FootballListFragment.launch(getActivity(), 1); // 足球
                break;
            case R.id.tv_more_basketball:
                FootballListFragment.launch(getActivity(), 2); // 篮球
                break;
            case R.id.tv_more_policy:
                PoliceListFragment.launch(getActivity()); // 政策
                break;
        }
    }
}
