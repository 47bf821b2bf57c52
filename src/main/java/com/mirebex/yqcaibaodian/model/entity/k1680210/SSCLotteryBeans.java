/*
 * Gson maps the nested result object onto Result and its data array onto a list of SSCLottery.
 * Either getter returns null when the reply lacks that field.
 */
package com.mirebex.yqcaibaodian.model.entity.k1680210;

import java.io.Serializable;
import java.util.List;

/**
 * An api68 draw-list reply: result.data holds the draws.
 */
public class SSCLotteryBeans implements Serializable {

    private static final long serialVersionUID = 1L;

    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Static nested, so Gson can build it without an outer instance.
     */
    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<SSCLottery> data;

        public List<SSCLottery> getData() {
            return data;
        }
    }
}
