package com.mirebex.yqcaibaodian.model.entity.kaijiang;

import java.io.Serializable;
import java.util.List;

/**
 * The showapi game list (44-6): showapi_res_body.result holds the games. Callers remove entries
 * from that list, so it must stay mutable.
 */
public class CaiZhongListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResBody showapi_res_body;

    public ResBody getShowapi_res_body() {
        return showapi_res_body;
    }

    public static class ResBody implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<CaiZhogn> result;

        public List<CaiZhogn> getResult() {
            return result;
        }
    }
}
