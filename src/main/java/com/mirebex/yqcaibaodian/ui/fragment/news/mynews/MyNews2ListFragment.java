/*
 * Shows a swipe-refresh list of news articles that is built locally in loadData and never pages,
 * where tapping an item opens its url in a web view. The class also serves as an image banner
 * adapter. When getBannerObser supplies an Observable, initListener adds a banner header and
 * subscribes to it, and the result is stored in mBannerList, which both fillBannerItem and the
 * banner click handler index by position. Pulling the header re-subscribes the banner and ends the
 * refresh indicator after a fixed delay.
 */
package com.mirebex.yqcaibaodian.ui.fragment.news.mynews;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.TouTiaoAdapter;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;
import com.mirebex.yqcaibaodian.ui.common.SwipeRefreshListFragment;
import com.mirebex.yqcaibaodian.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * The type arguments are the item type and the wrapper that getDateList unwraps; on the banner
 * side the item views are ImageViews and the models are String image urls.
 */
public class MyNews2ListFragment extends SwipeRefreshListFragment<TouTiaoBean, TouTiaoBeans> implements BGABanner.Adapter<ImageView, String> {

    private BGABanner mBanner;
    private Observable<TouTiaoBeans> bannerObservable;
    /**
     * Latest banner result, assigned only in onNext, so it stays null until the banner Observable
     * emits. Its order must match the url and title lists handed to the banner.
     */
    private List<TouTiaoBean> mBannerList;

    /**
     * Starts this fragment through the shared container activity, passing the class rather than an
     * instance.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, MyNews2ListFragment.class);
    }

    @Override
    public String initTitle() {
        return "大乐透资讯";
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<TouTiaoBean> datas) {
        return new TouTiaoAdapter(getActivity(), datas);
    }

    @Override
    protected List<TouTiaoBean> getDateList(TouTiaoBeans data) {
        return data.getDataList();
    }

    /**
     * There is no paging, because the whole list comes from the single loadData call.
     */
    @Override
    protected boolean canLoadMore() {
        return false;
    }

    /**
     * Runs the inherited loadData first, then builds fifteen fixed articles and passes them to
     * onGetSwipeListSuccess in the wrapper type, so no request is made for the list itself.
     */
    @Override
    protected void loadData() {
        super.loadData();
        List<TouTiaoBean> list = new ArrayList<>();
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173441.shtml","2018俄罗斯世界杯32强球员详细名单", "北京时间6月12日星期二，2018年俄罗斯世界杯即将在6月14日本周四揭幕，32支国家队竞逐大力神杯。"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173461.shtml","2018世界杯G组出线形势:两强携手出线", "世界杯G组形势比较简单，英格兰、比利时两强实力明显强过其他两支球队。比利时小组第一赔率是1.83;英格兰是2.2;突尼斯高达1赔13;巴拿马1赔41。"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173459.shtml","晨风超级大乐透第18068期推荐：2尾走热", "上期开奖回顾：出号为前区：03 07 12 18 31，后区07 10，奇偶比3：2，分区2：2:1重号1个，连号0个，和值71."));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173458.shtml","云舟超级大乐透2018068期", "上期开奖号码回顾：体彩大乐透上期开奖号码：03 07 12 18 31+07 10"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173457.shtml","中奖简单 超级大乐透2018068期：综合分析", "第2018067期体彩大乐透开奖结果：上期开奖号码：03 07 12 18 31 后区07 10，大小比2:3，奇偶比3:2，区间3:1:1，和值71点"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173450.shtml","星河组合大乐透18068期前区看07 19 33", "本期预测：5期内和值100+48+108+109+71和值在48—108之间，本期和值可以看93—100之间"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173449.shtml","林一舟大乐透2018068期前区金胆35", "067期开奖号03 07 12 18 31+07 10，前区：和值71，奇偶比3：2"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173448.shtml","2018世界杯F组出线形势:墨西哥出线恐有难度", "F组德国、墨西哥、瑞典、韩国同组，本组德国小组第一的赔率是1.33、墨西哥1赔6、瑞典1赔7.5、韩国1赔17。"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173442.shtml","“幸运星”256元命中任九 奖金4488元", "足彩第18074期是世界杯前最后一期足彩，本期足彩竞猜挪威超、巴西甲比赛，14场比赛打出5场一赔，7场二赔，2场三赔。"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173431.shtml","李明大乐透18068期：金胆29银胆32", "18068期前区分析：头：上期开出03，本期看好号码01或者04开头尾：上期开出31，本期看好29或者32收尾。"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173439.shtml","2018世界杯A组四队23人名单", "2018年俄罗斯世界杯，与东道主俄罗斯同处A组的，还有乌拉圭、埃及和沙特阿拉伯。"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173438.shtml","2018世界杯B组四队23人名单", "2018年俄罗斯世界杯，B组球队包括西班牙、葡萄牙、摩洛哥和伊朗，这里面西班牙和葡萄牙显然是出线最大热门"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173437.shtml","2018世界杯C组四队23人名单", "2018世界杯C组球队包括：法国、丹麦、澳大利亚和秘鲁。本组算得上“贫富悬殊”，法国队的优势非常明显，丹麦如果正常发挥，出线的概率也极大"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173436.shtml","2018世界杯D组四队23人名单", "2018俄罗斯世界杯D组球队包括：阿根廷、克罗地亚、尼日利亚和冰岛，这个小组是公认的死亡小组。"));
        list.add(new TouTiaoBean("https://m.500.com/info/article/detail-173430.shtml","大乐透送出1注千万头奖 奖池攀升至58.54亿元", "6月11日，体彩大乐透迎来第18067期开奖，全国仅送出1注千万头奖，由江西购彩者摘得。本期开奖过后，体彩大乐透奖池攀升到58.54亿元。"));
        TouTiaoBeans beans = new TouTiaoBeans(list);
        onGetSwipeListSuccess(beans);
    }

    /**
     * With the null that getBannerObser returns here, neither the header nor the banner
     * subscription is created. getHeaderView must run before bannerView because onNext writes to
     * mBanner, which getHeaderView assigns.
     */
    @Override
    public void initListener() {
        super.initListener();
        bannerObservable = getBannerObser();
        if (bannerObservable != null) {
            mAdapter.addHeaderView(getHeaderView());
            bannerView();
        }
    }

    @Override
    protected void onLoadHead() {
        bannerView();
        // Ends the refresh indicator 600 ms later regardless of how the banner request goes; with
        // equal total and interval the timer only serves as a delay, so onTick is empty.
        new CountDownTimer(600L, 600L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mRefreshLayout.endRefreshing();
            }
        }.start();

    }

    /**
     * Subscribes anew on each call, once from initListener and again on every pull of the header.
     */
    private void bannerView() {
        if (bannerObservable != null) {
            addSubscription(bannerObservable, new Subscriber<TouTiaoBeans>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Banner failures go to the fragment's own onError handler.
                    MyNews2ListFragment.this.onError();
                }

                @Override
                public void onNext(TouTiaoBeans result) {
                    // A null result or null list leaves the previous banner and mBannerList
                    // unchanged.
                    if (result == null || result.getDataList() == null) return;
                    mBannerList = result.getDataList();
                    //banner图片路径
                    List<String> imgUrls = new ArrayList<>();
                    //banner标题
                    List<String> titles = new ArrayList<>();
                    // Fills two parallel lists in the same order, so banner position n maps to
                    // mBannerList entry n in fillBannerItem and in the click delegate.
                    for (TouTiaoBean bannerBean : mBannerList) {
                        imgUrls.add(bannerBean.getLogoFile());
                        titles.add(bannerBean.getTitle());
                    }
                    mBanner.setData(imgUrls, titles);
                }
            });
        }
    }

    /**
     * Subclasses can override this to enable the banner; null means no header is added.
     */
    protected Observable<TouTiaoBeans> getBannerObser() {
        return null;
    }

    @Override
    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped position indexes mDataList directly to pick the url to open.
        CPWebViewActivity.launch(getActivity(), mDataList.get(position).getUrl(), R.dimen.y97);

    }

    /**
     * Returns null because the list is filled in loadData rather than by a request.
     */
    @Override
    protected Observable<TouTiaoBeans> getObservable(int page, int pageSize) {
        return null;
    }
    private View getHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.layout_header_banner, null);
        mBanner = (BGABanner) headerView.findViewById(R.id.banner);
        mBanner.setAdapter(this);
        // A banner tap looks up its article in mBannerList by position and passes a different
        // dimension resource than a list tap does.
        mBanner.setDelegate((banner, itemView, model, position) -> {
            CPWebViewActivity.launch(getActivity(), mBannerList.get(position).getUrl(), R.dimen.y33);
        });
        return headerView;
    }
    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {
        // Loads the image by mBannerList position rather than from the model string; both come
        // from the same entry's logo file.
        GlideUtils.load(getActivity(), mBannerList.get(position).getLogoFile(), itemView);
    }
}
