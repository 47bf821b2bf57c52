/*
 * Renders draw results (CPKaiJiang) in item_kaijiang rows. The main-number string is split into
 * one inflated ball TextView per number. The issue and date form a caption, and the special number
 * appears only when it holds a real value. The lottery string given at construction decides,
 * identically for every row, whether the arrow icon shows.
 */
package com.mirebex.yqcaibaodian.ui.adapter.caipiao1;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class KaiJiangAdapter extends BaseQuickAdapter<CPKaiJiang, BaseViewHolder> {
    private Context mContext;
    /**
     * Fixed for the adapter's lifetime: empty or null collapses each row's arrow, and any other
     * value shows it.
     */
    private String lottery;

    public KaiJiangAdapter(Context context, @Nullable List<CPKaiJiang> data, String lottery) {
        super(R.layout.item_kaijiang, data);
        mContext = context;
        this.lottery = lottery;
    }

    @Override
    protected void convert(BaseViewHolder helper, CPKaiJiang kaiJiang) {
        // The regex treats a run of spaces as one separator, so "01  05 12" gives three numbers. A
        // leading space would add an empty first element.
        String[] hongqiu = kaiJiang.getKjznum().split("[ ]+");
        LinearLayout linearLayout = helper.getView(R.id.lay_hongqiu);
        // Cleared first because a recycled row still holds the balls added for its previous item.
        linearLayout.removeAllViews();
        for (String str : hongqiu) {
            TextView tv = (TextView) View.inflate(mContext, R.layout.textview_hongqiu, null);
            tv.setText(str);
            linearLayout.addView(tv);
        }
        helper.setText(R.id.tv_time, String.format("第%s期  %s",kaiJiang.getKjIssue(),kaiJiang.getKjdate()));
        // The values "-1" and "--" count as empty, like null. The view is then hidden with
        // setVisible(false), which keeps its space instead of collapsing it.
        if (!TextUtils.isEmpty(kaiJiang.getKjtnum()) && !"-1".equals(kaiJiang.getKjtnum()) && !"--".equals(kaiJiang.getKjtnum())) {
            helper.setText(R.id.tv_lanqiu, kaiJiang.getKjtnum()).setVisible(R.id.tv_lanqiu, true);
        } else {
            helper.setVisible(R.id.tv_lanqiu, false);
        }
        if (TextUtils.isEmpty(lottery)) {
            helper.setGone(R.id.iv_arrow,false);
        } else {
            helper.setGone(R.id.iv_arrow,true);
        }
    }
}
