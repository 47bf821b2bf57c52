package com.mirebex.yqcaibaodian.view;

import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;

/**
 * What HomePresenter reports to a home screen: the headlines, the latest draws, or a failure.
 */
public interface ICPHomeView {

    void onGetHomeTouTiaoSuccess(TouTiaoBeans touTiaoBeans);

    void onGetOneKaiJiangSuccess(CPKaiJiangs kaiJiangs);

    void onError();
}
