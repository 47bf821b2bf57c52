/*
 * Shows a swipe-refresh list of news items from a fixed in-memory list, with an optional banner
 * header fed by an Observable. loadData builds the rows and hands them to the base class's success
 * callback, so no request is made. initListener adds the banner header only when getBannerObser
 * returns a source, and bannerView subscribes to that source to fill mBannerList and the banner.
 * Tapping a row or a banner slide opens that item's URL in CPWebViewActivity. The banner adapter
 * and the banner click both read mBannerList by position, so they depend on bannerView having
 * delivered data first.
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
 * Also acts as the banner's own adapter, so the banner calls fillBannerItem to load each slide's
 * image.
 */
public class MyNewsListFragment extends SwipeRefreshListFragment<TouTiaoBean, TouTiaoBeans>
        implements BGABanner.Adapter<ImageView, String> {
    /**
     * Assigned once in initListener and reused on each head refresh; null means no banner header
     * exists.
     */
    private Observable<TouTiaoBeans> bannerObservable;
    private BGABanner mBanner;
    /**
     * Stays null until the first banner emission; fillBannerItem and the banner click read it by
     * slide position.
     */
    private List<TouTiaoBean> mBannerList;

    /**
     * Opens this fragment inside FragmentContainerActivity, which is looked up by class.
     */
    public static void launch(Activity from) {
        FragmentContainerActivity.getInstance().launch(from, MyNewsListFragment.class);
    }

    @Override
    public String initTitle() {
        return "大乐透资讯";
    }

    @Override
    protected BaseQuickAdapter initBaseAdapter(List<TouTiaoBean> list) {
        return new TouTiaoAdapter(getActivity(), list);
    }

    @Override
    protected List<TouTiaoBean> getDateList(TouTiaoBeans response) {
        return response.getDataList();
    }

    /**
     * Returns false because every row comes from the single loadData call and there is nothing to
     * page.
     */
    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected void loadData() {
        // The base load runs first, then the fixed rows are supplied directly, because
        // getObservable returns null.
        super.loadData();
        // Each item is built from a title, a summary and a URL, with its last two fields left
        // null; fifteen items are added in the order shown.
        List<TouTiaoBean> beans = new ArrayList<>();
        beans.add(new TouTiaoBean("湖南省彩友中1000万奖", "6月9日晚，体彩大乐透第18066期开奖，全国喜中2注一等奖，每注奖金1000万元，分别出自山东和湖南。这是今年湖南省第19注体彩大乐透一等奖，花落岳阳市4306005950体彩投注站，数据显示出自一张投注金额2元的单式票。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0611/321822.html", null, null));
        beans.add(new TouTiaoBean("大乐透1531万大奖眷顾江西宜春彩友"
                , "体彩大乐透第18061期开奖，全国共中出5注头奖，其中1注被江西宜春14326站点彩友囊获。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0608/321592.html", null, null));
        beans.add(new TouTiaoBean("56万大奖还未领走 又一购彩者中大乐透34万"
                , "西藏昌都一直在寻找一位购彩者。这位购彩者体彩大乐透中了56万大奖。可不知什么原因，中奖者至今未现身，眼瞅着领奖截止日期一天天临近，许多看热闹的人都替他着急。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0607/321497.html", null, null));
        beans.add(new TouTiaoBean("江门购彩者复式投注揽获大乐透二等奖"
                , "5月19日，体彩大乐透第18057期开出中奖号码13 19 22 27 28+05 06，位于江门恩平市恩城振兴街34号4409009073网点的幸运购彩者曾先生"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0605/321349.html", null, null));
        beans.add(new TouTiaoBean("大乐透开4注头奖 汕头彩友单票获919万元"
                , "6月2日，体彩大乐透第18063期前区开出号码05、14、15、32、34，后区开出号码03、10。其中，汕头市金禧花园金榕苑2幢119号的4404004064号投注站开出1注一等奖，单票擒奖919万元。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0605/321302.html", null, null));
        beans.add(new TouTiaoBean("和寿光彩友中大乐透29万元"
                , "大乐透6亿元派奖虽然已经结束，但是在派奖活动的有力助推下，催生了一批又一批中奖者。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0605/321301.html", null, null));
        beans.add(new TouTiaoBean("吉林又中一注大乐透一等奖 奖金1015万"
                , "吉林省彩友再次收获大奖啦！距离第18030期长春市彩友收获1600万大奖仅仅时隔一期，第18032期延边州彩友喜中大乐透1015万余元！"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0604/321258.html", null, null));
        beans.add(new TouTiaoBean("数说2018大乐透 “6亿元大派奖”"
                , "随着5月30日第18062期开奖结束，持续开展了52天的体彩大乐透“6亿元大派奖”活动欢乐落幕。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0601/320997.html", null, null));
        beans.add(new TouTiaoBean("湖南岳阳湘阴庆祝中出大乐透1980万大奖"
                , "岳阳市湘阴县彩民在4月28日体彩大乐透第18048期喜中1980万元大奖。为庆贺这一中奖喜讯，5月23日，由湘阴县文体广新局主办，在左宗棠广场举行了盛大的颁奖仪式"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0530/320810.html", null, null));
        beans.add(new TouTiaoBean("山西彩友孝顺得福报 中大乐透头奖787万"
                , "2018年5月12日开奖的第18054期大乐透，山西省晋中一位购彩者中得一等奖一注，派奖一等奖一注，三等奖20注，四等奖60注，五等奖40注，六等奖5注，共擒获奖金787万元。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0529/320745.html", null, null));
        beans.add(new TouTiaoBean("日照彩友买菜揽奖两不误 中大乐透14.7万"
                , "超级大乐透第18049期开奖，开奖号码为04、07、09、10、13+06、12，当期全国未中出一等奖，二等奖共开出63注，其中的一份幸运被日照市东港区的李女士（化姓）摘得"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0528/320707.html", null, null));
        beans.add(new TouTiaoBean("平遥古城聚福地 多年老店爆787万大奖"
                , "5月23日上午，晋中市平遥县1407013802号体彩投注站锣鼓喧天，人头攒动，好不热闹。山西省体育彩票管理中心副主任张淑英、概率管理部部长李千贞"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0526/320414.html", null, null));
        beans.add(new TouTiaoBean("大乐透1500万头奖落户江西"
                , "5月23日，体彩大乐透迎来第18059期开奖，本期是6亿元大派奖活动的第19期，全国送出1注1500万（含500万元派奖奖金）头奖，被江西购彩者擒获。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0524/320324.html", null, null));
        beans.add(new TouTiaoBean("海南彩友获大乐透27余万 称“无巧不成书”"
                , "5月22日下午3点，两位优雅的男士出现在海南省体彩中心兑奖大厅，其中一位正在等待办理兑奖手续。原来，彩民王先生(化名)凭借一张单式倍投票斩获了99注第18058期体彩大乐透的三等奖"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0523/320123.html", null, null));
        beans.add(new TouTiaoBean("4注2400万闪耀彩市 大乐透6亿派奖持续升温"
                , "大乐透“6亿元派奖”活动进入第7周。本次派奖，堪称体彩史上最强的派奖活动，一等奖派奖、固定奖派奖、乐善奖派奖，这一系列的惠民活动让购彩者频频与大奖相遇，过足了派奖瘾。"
                , "http://www.sporttery.cn/wap/szcp/cjdlt/2018/0523/320090.html", null, null));
        // The list is wrapped in TouTiaoBeans so that it takes the same path as a fetched
        // response, which getDateList unwraps.
        onGetSwipeListSuccess(new TouTiaoBeans(beans));
    }

    @Override
    public void initListener() {
        super.initListener();
        // Read once here; the default returns null, so the header appears only when an override
        // returns a source.
        bannerObservable = getBannerObser();
        if (bannerObservable != null) {
            // The header must be inflated before bannerView subscribes, because getHeaderView
            // assigns mBanner, which onNext writes into.
            mAdapter.addHeaderView(getHeaderView());
            bannerView();
        }
    }

    @Override
    protected void onLoadHead() {
        // Re-fetches the banner, then ends the refresh indicator after a fixed 600 ms timer rather
        // than when the banner completes. With the interval equal to the total, onTick has no
        // work.
        bannerView();
        new CountDownTimer(600, 600) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mRefreshLayout.endRefreshing();
            }
        }.start();
    }

    private void bannerView() {
        // Checked again because onLoadHead calls this method even when no header was added.
        if (bannerObservable != null) {
            addSubscription(bannerObservable, new Subscriber<TouTiaoBeans>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    // Banner errors go to the fragment's onError, and onCompleted does nothing.
                    MyNewsListFragment.this.onError();
                }

                @Override
                public void onNext(TouTiaoBeans touTiaoBeans) {
                    // A null response or a null list is ignored, so the banner keeps whatever it
                    // showed before.
                    if (touTiaoBeans != null && touTiaoBeans.getDataList() != null) {
                        mBannerList = touTiaoBeans.getDataList();
                        List<String> urls = new ArrayList<>();
                        List<String> msgs = new ArrayList<>();
                        // Builds parallel lists, so index i in urls and msgs matches mBannerList
                        // index i; for example, the third bean fills urls[2] and msgs[2], and the
                        // slide at position 2 later reloads its image from mBannerList.get(2).
                        for (TouTiaoBean bean : mBannerList) {
                            urls.add(bean.getLogoFile());
                            msgs.add(bean.getTitle());
                        }
                        mBanner.setData(urls, msgs);
                    }
                }
            });
        }
    }

    // Banner source for the list header; when null, no banner header is shown.
    protected Observable<TouTiaoBeans> getBannerObser() {
        return null;
    }

    @Override
    protected void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The clicked position indexes mDataList, and the page opens with dimension y60, whereas
        // the banner uses y33.
        CPWebViewActivity.launch(getActivity(), mDataList.get(position).getUrl(), R.dimen.y60);
    }

    @Override
    protected Observable<TouTiaoBeans> getObservable(int pageNo, int pageCount) {
        // Returning null leaves the paged fetch unused; rows come only from loadData.
        return null;
    }

    private View getHeaderView() {
        // Inflated with no parent because the adapter attaches it as a header.
        View headerView = View.inflate(getActivity(), R.layout.layout_header_banner, null);
        mBanner = (BGABanner) headerView.findViewById(R.id.banner);
        mBanner.setAdapter(this);
        // Banner taps resolve their URL from mBannerList by position, not from the model argument.
        mBanner.setDelegate((banner, itemView, model, position) ->
                CPWebViewActivity.launch(getActivity(), mBannerList.get(position).getUrl(), R.dimen.y33));
        return headerView;
    }

    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {
        // Ignores the model string and reads the image URL from mBannerList at the same position.
        GlideUtils.load(getActivity(), mBannerList.get(position).getLogoFile(), itemView);
    }
}
