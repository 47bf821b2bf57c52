/*
 * Gson fills the nested showapi_res_body object into ResBody and its result array into a list of
 * Lottery. A missing body or result leaves that getter null.
 */
package com.mirebex.yqcaibaodian.model.entity.kaijiang;

import java.io.Serializable;
import java.util.List;

/**
 * A showapi draw-list reply (44-1, 44-2): showapi_res_body.result holds the draws.
 */
public class LotteryListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResBody showapi_res_body;

    public ResBody getShowapi_res_body() {
        return showapi_res_body;
    }

    /**
     * Static nested, so Gson can create it without an enclosing LotteryListBean.
     */
    public static class ResBody implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<Lottery> result;

        public List<Lottery> getResult() {
            return result;
        }
    }
}
