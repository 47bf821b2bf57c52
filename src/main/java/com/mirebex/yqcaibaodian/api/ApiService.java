/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method becomes a request whose
 * response is decoded and delivered through an RxJava 1 Observable, which sends nothing until it
 * is subscribed. Paths without a scheme resolve against the Retrofit base URL, while a full URL in
 * the annotation, or one passed through @Url, goes to its own host. Many endpoints share the
 * clienth5.do path and differ only in the transactionType, busiCode, czId or lottery values fixed
 * in it. Some also fix pageSize=10, so callers pass only pageNo, while others take pageSize as an
 * argument. The constants hold cache directives and header lines.
 */
package com.mirebex.yqcaibaodian.api;

import com.mirebex.yqcaibaodian.model.entity.CitysBean;
import com.mirebex.yqcaibaodian.model.entity.JingCai;
import com.mirebex.yqcaibaodian.model.entity.NewsDetail;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.VideoModel;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLotteryBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CaiZhongListBean;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.LotteryListBean;
import com.mirebex.yqcaibaodian.model.response.CommentResponse;
import com.mirebex.yqcaibaodian.model.response.NewsResponse;
import com.mirebex.yqcaibaodian.model.response.ResultResponse;
import com.mirebex.yqcaibaodian.model.response.VideoPathResponse;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit builds the implementation from these annotations at runtime, so each method needs
 * exactly one HTTP-method annotation and a return type the configured call adapter accepts. The
 * two getCPAnalysis overloads are told apart by argument count: one is unpaged and one is paged.
 */
public interface ApiService {

    /**
     * A bare Cache-Control value with no header name in front. CACHE_STALE_SEC is a compile-time
     * constant, so this reads max-stale=86400 even though that field is declared below; the
     * qualified name is what lets the forward reference compile.
     */
    String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + ApiService.CACHE_STALE_SEC;
    String CACHE_CONTROL_NETWORK = "Cache-Control: public, max-age=3600";
    String AVOID_HTTP403_FORBIDDEN = "User-Agent: Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11";

    /**
     * One day in seconds: 60 * 60 * 24 * 1 = 86400. Changing it also changes CACHE_CONTROL_CACHE,
     * which embeds this value.
     */
    long CACHE_STALE_SEC = 60 * 60 * 24 * 1;

    String GET_ARTICLE_LIST = "api/news/feed/v62/?refer=1&count=20&loc_mode=4&device_id=34960436458&iid=13136511752";

    /**
     * The trailing slash is part of the resolved path. getComment's four query values are added
     * after it.
     */
    String GET_COMMENT_LIST = "article/v2/tab_comments/";

    /**
     * min_behot_time and last_refresh_sub_entrance_interval are longs and are sent as decimal text
     * after the fixed query values; category goes as given.
     */
    @GET(GET_ARTICLE_LIST)
    Observable<NewsResponse> getNewsList(@Query("category") String type, @Query("min_behot_time") long min_behot_time, @Query("last_refresh_sub_entrance_interval") long last_refresh_sub_entrance_interval);

    /**
     * All four values are Strings, so offset and count reach the server exactly as the caller
     * formats them.
     */
    @GET(GET_COMMENT_LIST)
    Observable<CommentResponse> getComment(@Query("group_id") String group_id, @Query("item_id") String item_id, @Query("offset") String offset, @Query("count") String count);
    /**
     * 地区列表
     */
    @GET("clienth5.do?transactionType=300304&src=0000100001%7C6000003060")
    Observable<CitysBean> getAreas();
    /**
     * 新的开奖消息
     */
    @GET("clienth5.do?transactionType=300305&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getAreaOneNewKaiJiang(@Query("dqId") String dqId);

    /**
     * 新的开奖消息
     */
    @GET("clienth5.do?transactionType=8010&busiCode=300105&cache=yes&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getOneNewKaiJiang();

    /**
     * 广告界面的脉动头条消息
     *
     * @return
     */
    @GET("clienth5.do?transactionType=8020&busiCode=300202&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getTouTiaoBanner();

    /**
     * 头条列表
     *
     * @param pageNO
     * @return
     */
    @GET("http://m.zhcw.com/clienth5.do?transactionType=8021&pageSize=10&busiCode=300203&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getTouTiaoList(@Query("pageNo") int pageNO);

    /**
     * 视频的脉动头条消息
     *
     * @return
     */
    @GET("clienth5.do?transactionType=8020&busiCode=300208&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getVedioBanner();

    /**
     * 视频实况
     *
     * @param pageNO
     * @return
     */
    @GET("clienth5.do?transactionType=8021&pageSize=10&busiCode=300209&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getVideoList(@Query("pageNo") int pageNO);

    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=UTF-8", "Cookie:PHPSESSIID=YOUR_SESSION_ID; _ga=GA1.2.646236375.1499951727; _gid=GA1.2.951962968.1507171739; Hm_lvt_e0a6a4397bcb500e807c5228d70253c8=1507174305;" +
            "Hm_lpvt_e0a6a4397bcb500e807c5228d70253c8=1507174305; _gat=1", "Origin:http://toutiao.iiilab.com"})
    @POST("http://service.iiilab.com/video/toutiao")
    Observable<VideoPathResponse> getVideoPath(@Query("link") String url, @Query("r") String r, @Query("s") String s);

    @GET
    Observable<ResultResponse<VideoModel>> getVideoData(@Url String url);

    /**
     * 新闻正文
     *
     * @param url
     * @return
     */
    @GET
    Observable<ResultResponse<NewsDetail>> getNewsDetail(@Url String url);

    /**
     * 公益界面脉动头条消息
     *
     * @return
     */
    @GET("clienth5.do?transactionType=8020&busiCode=300206&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getGongyiBanner();

    /**
     * 公益实况的样式
     *
     * @param pageNO
     * @return
     */
    @GET("clienth5.do?transactionType=8021&pageSize=10&busiCode=300207&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getGongyiList(@Query("pageNo") int pageNO);

    /**
     * 彩讯界面脉动头条消息
     *
     * @return
     */
    @GET("clienth5.do?transactionType=8020&busiCode=300204&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getCaixunBanner();

    /**
     * 彩讯界面的具体内容
     *
     * @param pageNo
     * @return
     */
    @GET("clienth5.do?transactionType=8021&pageSize=10&busiCode=300205&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getCaixunaoList(@Query("pageNo") int pageNo);

    /**
     * 警公示实况
     *
     * @param pageNO
     * @return
     */
    @GET("clienth5.do?transactionType=8021&pageSize=10&busiCode=300210&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getPoliceList(@Query("pageNo") int pageNO);

    /**
     * 获取彩种分析信息
     */
    @GET("clienth5.do?transactionType=8050&busiCode=300501&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getCPAnalysis(@Query("lottery") String lottery);

    /**
     * 获取彩种分析信息
     */
    @GET("clienth5.do?transactionType=8050&pageSize=10&busiCode=300502&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getCPAnalysis(@Query("lottery") String lottery, @Query("pageNo") int pageNo);

    /**
     * 首页滚动的头条信息
     */
    @GET("clienth5.do?transactionType=8010&busiCode=300104&cache=yes&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getHomeTouTiao();

    /**
     * 首页banner
     */
    @GET("clienth5.do?transactionType=8010&busiCode=300102&cache=yes&src=0000100001%7C6000003060")
    Observable<TouTiaoBeans> getHomeBanner();

    /**
     * 快3的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?czId=563&transactionType=300306&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getKuai3KaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 时时彩的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?czId=572&transactionType=300306&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getSSCKaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 15选五的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?czId=256&transactionType=300306&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> get15X5KaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 25选五的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?czId=258&transactionType=300306&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> get25x5KaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * DF61的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?czId=321&transactionType=300306&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getDF61KaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 福彩3D的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?lottery=FC_3D&transactionType=300301&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getFC3DKaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 七乐彩的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?lottery=FC_QLC&transactionType=300301&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getQLCKaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 双色球的分页开奖数据
     *
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?lottery=FC_SSQ&transactionType=300301&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getSSQKaiJiang(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 大乐透，福彩3D，排列3，全部
     *
     * @param lotType 彩种(FC_3D:福彩3D，FC_PL3:排列3，FC_QLC:7乐彩，FC_CJDLT:超级大乐透，FC_SSQ:双色球，FC_KL8:快乐8)
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?transactionType=300301&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getKjNational(@Query("lottery") String lotType, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 广东11选5,广西快3，全部
     *
     * @param czId     彩种(广东11选5-czId=064,  广西快3-czId=563,  ...)
     * @param pageNo
     * @param pageSize
     */
    @GET("clienth5.do?transactionType=300306&src=0000100001%7C6000003060")
    Observable<CPKaiJiangs> getKjArea(@Query("czId") String czId, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 篮球资讯
     */
    @GET("http://m.159cai.com/discovery/news/basketball/index.json")
    Observable<ArrayList<TouTiaoBean>> getBasketballList();


    /**
     * The absolute URL bypasses the base URL. As with getBasketballList, the body is decoded
     * straight into a list, with no wrapper object.
     */
    @GET("http://m.159cai.com/discovery/news/football/index.json")
    Observable<ArrayList<TouTiaoBean>> getFootballList();

    /**
     * Same list shape as the football and basketball feeds; only the path segment differs.
     */
    @GET("http://m.159cai.com/discovery/news/szc/index.json")
    Observable<ArrayList<TouTiaoBean>> getYuCeList();

    @GET("http://route.showapi.com/44-6?showapi_appid=YOUR_APP_ID&showapi_sign=YOUR_APP_SIGN")
    Observable<CaiZhongListBean> getCaiZhongs();

    /**
     * code and count are appended with & after the fixed values; count is an int and is rendered
     * as decimal text.
     */
    @GET("http://route.showapi.com/44-2?showapi_appid=YOUR_APP_ID&showapi_sign=YOUR_APP_SIGN")
    Observable<LotteryListBean> getKJLotterys(@Query("code") String code, @Query("count") int count);

    /**
     * Same request family as getKJLotterys but without count, so only code is appended.
     */
    @GET("http://route.showapi.com/44-1?showapi_appid=YOUR_APP_ID&showapi_sign=YOUR_APP_SIGN")
    Observable<LotteryListBean> getNewLotterys(@Query("code") String code);

    /**
     * Decoded into JingCai items rather than TouTiaoBean, unlike the news lists on the same host.
     */
    @GET("http://m.159cai.com/discovery/forecast/jczq/index.json")
    Observable<ArrayList<JingCai>> getJCFootball();

    @GET("http://m.159cai.com/discovery/forecast/jclq/index.json")
    Observable<ArrayList<JingCai>> getJCBasketball();

    /**
     * The Java parameter is called lotType, but its value is sent under the query name lotCode;
     * get168SSCLottery below does the same.
     */
    @GET("http://api.api68.com/ElevenFive/getElevenFiveList.do")
    Observable<SSCLotteryBeans> get11x5Lottery(@Query("lotCode") String lotType);

    @GET("http://api.api68.com/CQShiCai/getBaseCQShiCaiList.do")
    Observable<SSCLotteryBeans> get168SSCLottery(@Query("lotCode") String lotType);
}
