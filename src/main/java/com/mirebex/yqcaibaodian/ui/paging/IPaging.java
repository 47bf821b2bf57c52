package com.mirebex.yqcaibaodian.ui.paging;

import java.io.Serializable;

/**
 * 分页辅助
 *
 * @param <T>  原有数据List的数据类别
 * @param <Ts> 新数据源的类别
 */
public interface IPaging<T extends Serializable, Ts extends Serializable> extends Serializable {

    /**
     * 获取一个独立的对象
     *
     * @return {@link IPaging}
     */
    IPaging<T, Ts> newInstance();

    /**
     * 初始化获取更新、刷新时
     */
    void initRefresh();

    /**
     * 处理数据
     *
     * @param newDatas    新数据
     * @param nowDatas    原有数据
     * @param lastNowData 新请求总最后一条数据
     */
    void processData(Ts newDatas, T nowDatas, T lastNowData);

    /**
     * 获取上一页
     *
     * @return
     */
    int getPreviousPage();

    /**
     * 获取下一页
     *
     * @return
     */
    int getNextPage();

    /**
     * 设置当前页为上一页和当前页
     * {@link #getPreviousPage()} ,{@link #getNextPage()}
     *
     * @param previousPage
     * @param nextPage
     */
    void setPage(int previousPage, int nextPage);

    /**
     * 是否可以刷新
     *
     * @return true 可以刷新
     */
    boolean canRefresh();

    /**
     * 是否可以更新
     *
     * @return true 可以更新
     */
    boolean canUpdate();

    /**
     * 判断来确定下一页
     *
     * @param count
     */
    void nowPageCount(int count);

}
