package com.mirebex.yqcaibaodian.ui.paging;

import java.io.Serializable;

/**
 * 分页辅助基类
 *
 * @param <T>
 * @param <Ts>
 */
public class CommonIPaging<T extends Serializable, Ts extends Serializable> implements IPaging<T, Ts> {
    private static final long serialVersionUID = -304822903780557760L;
    private int startCursor = 1;    //起始Cursor
    /**
     * Fields initialise in declaration order, so this reads the already-set startCursor and
     * defaults to 1.
     */
    private int nextCursor = startCursor;    //接下去一页的Cursor
    private int pageCount = 10; //默认一页数据量

    /**
     * 默认Cursor起始值为1，一页数据量为{@link #pageCount}
     */
    public CommonIPaging() {

    }

    /**
     * 指定起始Cursor和一页数据量
     *
     * @param startCursor 起始Cursor
     * @param pageCount   一页数据量
     */
    public CommonIPaging(int startCursor, int pageCount) {
        this.startCursor = startCursor;
        // Keep nextCursor in step with a custom start, or the first request would still ask for
        // cursor 1.
        nextCursor = startCursor;
        this.pageCount = pageCount;
    }

    /**
     * 获取一个独立的对象
     *
     * @return {@link IPaging}
     */
    @Override
    public IPaging<T, Ts> newInstance() {
        return null;
    }

    /**
     * 处理数据
     *
     * @param newDatas    新数据
     * @param nowDatas    原有数据
     * @param lastNowData 新请求总最后一条数据
     */
    @Override
    public void processData(Ts newDatas, T nowDatas, T lastNowData) {

    }

    /**
     * 获取上一页
     *
     * @return
     */
    @Override
    public int getPreviousPage() {
        return 1;
    }

    /**
     * 获取下一页
     *
     * @return
     */
    @Override
    public int getNextPage() {
        return nextCursor;
    }

    /**
     * 设置当前页为上一页和当前页
     * {@link #getPreviousPage()} ,{@link #getNextPage()}
     *
     * @param previousPage
     * @param nextPage
     */
    @Override
    public void setPage(int previousPage, int nextPage) {

    }

    /**
     * 是否可以刷新
     *
     * @return true 可以刷新
     */
    @Override
    public boolean canRefresh() {
        return true;
    }

    /**
     * 是否可以更新
     *
     * @return true 可以更新
     */
    @Override
    public boolean canUpdate() {
        // -1 marks that the last page came back short and there is nothing more to load.
        return nextCursor != -1;
    }

    /**
     * 当前页数据量
     * 计算是否有下一页
     * 当前数量 >= pageCount 时有下一页
     *
     * @param count
     */
    @Override
    public void nowPageCount(int count) {
        // A page as full as pageCount moves to the next cursor. For example, with pageCount 10, 10
        // items move 1 to 2, and 7 items set -1. Call this once per loaded page.
        if (count >= pageCount) {
            nextCursor++;
        } else {
            nextCursor = -1;
        }
    }

    /**
     * 获取接下去一页的Cursor
     *
     * @return
     */
    public int getNextCursor() {
        return nextCursor;
    }

    /**
     * 设置接下去一页的Cursor
     *
     * @param nextCursor
     */
    public void setNextCursor(int nextCursor) {
        // Passing -1 stops further loading until the cursor is reset.
        this.nextCursor = nextCursor;
    }

    /**
     * 获取起始Cursor
     *
     * @return
     */
    public int getStartCursor() {
        return startCursor;
    }

    /**
     * 重置Cursor
     */
    public void resetCursor() {
        nextCursor = startCursor;
    }

    /**
     * 获取一页数据量
     *
     * @return
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 设置Pagecount
     *
     * @param pageCount
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * 当前数量与正常值比较
     *
     * @param nowCount    当前数量
     * @param normalCount 正常数量
     */
    public void comparePageCount(int nowCount, int normalCount) {
        // Same rule as nowPageCount, but the full-page size is given per call.
        if (nowCount >= normalCount) {
            nextCursor++;
        } else {
            nextCursor = -1;
        }
    }

    @Override
    public void initRefresh() {
        // Refresh restarts from startCursor, which also clears the -1 end mark.
        resetCursor();
    }

}
