/*
 * Binds Lottery draws as LotteryShowapiAdapter does, splitting the open code into main and extra
 * balls. It uses item_lottery_cz rows, which also show the lottery name, and a wider gap in the
 * issue caption.
 */
package com.mirebex.yqcaibaodian.ui.adapter.lottery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.Lottery;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LotterysShowapiAdapter extends BaseQuickAdapter<Lottery,BaseViewHolder> {
    private Context mContext;
    public LotterysShowapiAdapter(Context context, @Nullable List<Lottery> data) {
        super(R.layout.item_lottery_cz, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Lottery lottery) {
        LinearLayout llHong = (LinearLayout)holder.getView(R.id.lay_hongqiu);
        LinearLayout llLan = (LinearLayout)holder.getView(R.id.lay_lanqiu);
        // Both ball containers are cleared so a recycled row does not keep its earlier item's
        // balls.
        llHong.removeAllViews();
        llLan.removeAllViews();
        // The escaped plus separates main and extra groups. For example, "05,09,12+07" gives three
        // main balls and one extra ball.
        String[] kjNums = lottery.getOpenCode().split("\\+");
        String mHong = kjNums[0];
        for (String str :mHong.split(",")) {
            TextView tv=(TextView)View.inflate(mContext,R.layout.textview_hongqiu,null);
            tv.setText(str);
            llHong.addView(tv);
        }
        // Without a '+', only main balls appear and the extra container stays empty.
        if (kjNums.length>1)
        {
            for (String str :kjNums[1].split(",")    ) {
                TextView tv=(TextView)View.inflate(mContext,R.layout.textview_lanqiu,null);
                tv.setText(str);
                llLan.addView(tv);
            }
        }
        holder.setText(R.id.tv_name,lottery.getName());
        // The date is the part of the time string before its first space.
        holder.setText(R.id.tv_time,String.format("第%s期    %s",lottery.getExpect(),lottery.getTime().split(" ")[0]));

    }



}
