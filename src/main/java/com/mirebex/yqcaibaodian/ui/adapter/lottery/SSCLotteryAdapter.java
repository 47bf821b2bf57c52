/*
 * Binds each SSCLottery draw record to one list row. The comma-separated draw code becomes one
 * inflated ball TextView per number in the lay_hongqiu row. The issue and time, the sum, and three
 * coloured labels (odd/even, big/small, dragon/tiger/tie) are then filled from the record's
 * fields.
 */
package com.mirebex.yqcaibaodian.ui.adapter.lottery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLottery;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SSCLotteryAdapter extends BaseQuickAdapter<SSCLottery, BaseViewHolder> {
    /**
     * Context used only to inflate the per-number ball views in convert.
     */
    private Context mContext;
    public SSCLotteryAdapter(Context context, @Nullable List<SSCLottery> data) {
        super(R.layout.item_ssc_lottery, data);
        this.mContext = context;
    }

    @SuppressLint("ResourceType")
    @Override
    protected void convert(BaseViewHolder holder, SSCLottery data) {
        LinearLayout llHong = holder.getView(R.id.lay_hongqiu);
        // Recycled holders still hold the balls of the row they showed before, so without
        // clearing, the balls would pile up across rows.
        llHong.removeAllViews();

        // For example, "1,5,3,8,0" yields five balls in that order, with each piece used as-is as
        // the ball text.
        String[] kjNums = data.getPreDrawCode().split(",");
        for (String num : kjNums) {
            TextView tv = (TextView) View.inflate(mContext, R.layout.textview_hongqiu, null);
            tv.setText(num);
            llHong.addView(tv);
        }

        // With issue 123 this shows "第123期" followed by four spaces and the draw time.
        holder.setText(R.id.tv_time, String.format("第%s期    %s", data.getPreDrawIssue(), data.getPreDrawTime()))
                .setText(R.id.tv_sum, data.getSumNum()+"");

        // Only 0 gives 单 in blue; any other value gives 双 in red.
        if (data.getSumSingleDouble() == 0) {
            holder.setText(R.id.tv_danshuang, "单").setTextColor(R.id.tv_danshuang, Color.parseColor("#184DD5"));
        } else {
            holder.setText(R.id.tv_danshuang, "双").setTextColor(R.id.tv_danshuang, Color.parseColor("#F12D35"));
        }

        // Only 0 gives 大 in red; any other value gives 小 in blue.
        if (data.getSumBigSmall() == 0) {
            holder.setText(R.id.tv_daxiao, "大").setTextColor(R.id.tv_daxiao, Color.parseColor("#F12D35"));
        } else {
            holder.setText(R.id.tv_daxiao, "小").setTextColor(R.id.tv_daxiao, Color.parseColor("#184DD5"));
        }

        // Values other than 0, 1 and 2 leave tv_longhu untouched, so a recycled row keeps the
        // label and colour of the record it showed before.
        switch (data.getDragonTiger()) {
            case 0:
                holder.setText(R.id.tv_longhu, "龙").setTextColor(R.id.tv_longhu, Color.parseColor("#F12D35"));
                break;
            case 1:
                holder.setText(R.id.tv_longhu, "虎").setTextColor(R.id.tv_longhu, Color.parseColor("#184DD5"));
                break;
            case 2:
                holder.setText(R.id.tv_longhu, "和").setTextColor(R.id.tv_longhu, Color.parseColor("#1EB524"));
                break;
        }
    }
}
