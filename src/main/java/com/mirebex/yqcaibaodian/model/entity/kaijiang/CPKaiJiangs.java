package com.mirebex.yqcaibaodian.model.entity.kaijiang;

import java.io.Serializable;
import java.util.List;

/**
 * One page of zhcw draw results. dataList is null when the reply has no such field.
 */
public class CPKaiJiangs implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CPKaiJiang> dataList;

    public List<CPKaiJiang> getDataList() {
        return dataList;
    }
}
