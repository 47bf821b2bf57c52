/*
 * Shows recent draws in item_ssc_analysis rows in one of three modes. In num mode each
 * comma-separated number becomes a ball. In daxiao and danshuang modes, five coloured label cells
 * are built from per-position flags the SSCLottery carries. The mode comes from the constructor
 * and can be replaced with setmAnalysisType.
 */
package com.mirebex.yqcaibaodian.ui.adapter.lottery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.k1680210.SSCLottery;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SSCAnalysisAdapter extends BaseQuickAdapter<SSCLottery, BaseViewHolder> {

    /**
     * A null mode behaves like danshuang, because convert's final else catches it.
     */
    private AnalysisType mAnalysisType;
    private Context mContext;
    public SSCAnalysisAdapter(Context context, AnalysisType type, @Nullable List<SSCLottery> data) {
        super(R.layout.item_ssc_analysis, data);
        mAnalysisType = type;
        mContext = context;
    }

    @SuppressLint("ResourceType")
    @Override
    protected void convert(BaseViewHolder holder, SSCLottery lottery) {
        holder.setText(R.id.tv_time, String.format("第%s期",lottery.getPreDrawIssue()));
        LinearLayout llHong = holder.getView(R.id.lay_hongqiu);
        // Cleared so a recycled row shows only the current draw's cells.
        llHong.removeAllViews();
        if (mAnalysisType == AnalysisType.num) {
            // Only num mode needs the raw code, split on commas, e.g. "1,4,7,0,9" gives five
            // balls.
            String[] kjNums = lottery.getPreDrawCode().split(",");
            for (String str : kjNums) {
                TextView tv = ((TextView) View.inflate(mContext, R.layout.textview_hongqiu, null));
                tv.setText(str);
                llHong.addView(tv);
            }

        } else if (mAnalysisType == AnalysisType.daxiao){
            // Positions one to five are added in order. A null flag adds no cell, so a row can
            // show fewer than five.
            setDaXiao(llHong, lottery.getFirstBigSmall());
            setDaXiao(llHong, lottery.getSecondBigSmall());
            setDaXiao(llHong, lottery.getThirdBigSmall());
            setDaXiao(llHong, lottery.getFourthBigSmall());
            setDaXiao(llHong, lottery.getFifthBigSmall());
        }else {
            setDanShuang(llHong, lottery.getFirstSingleDouble());
            setDanShuang(llHong, lottery.getSecondSingleDouble());
            setDanShuang(llHong, lottery.getThirdSingleDouble());
            setDanShuang(llHong, lottery.getFourthSingleDouble());
            setDanShuang(llHong, lottery.getFifthSingleDouble());
        }
    }

    /**
     * Builds one coloured label cell. The inflated view's background must be a GradientDrawable,
     * or the cast throws.
     */
    private void addLLView(LinearLayout ll, String str, String colorStr) {

        TextView tv = ((TextView) View.inflate(mContext, R.layout.textview_daxiao, null));
        GradientDrawable myGrad = (GradientDrawable) tv.getBackground();
        myGrad.setColor(Color.parseColor(colorStr));
        tv.setText(str);
        ll.addView(tv);

    }

    /**
     * Flag 0 gives 大 and any other non-null value gives 小. For example, 0 gives 大 and 1 gives 小.
     */
    private void setDaXiao(LinearLayout ll, Integer ii) {
        if (ii != null) {
            if (ii == 0) {
                addLLView(ll, "大", "#F9982E");
            } else {
                addLLView(ll, "小", "#7F8AB0");
            }
        }
    }

    /**
     * Flag 1 gives 双 and any other non-null value gives 单. Here 1, not 0, selects the first label,
     * the opposite of setDaXiao.
     */
    private void setDanShuang(LinearLayout ll, Integer ii) {
        if (ii != null) {
            if (ii == 1) {
                addLLView(ll, "双", "#F9982E");
            } else {
                addLLView(ll, "单", "#7F8AB0");
            }
        }
    }

    /**
     * Also used by C11x5AnalysisAdapter to pick its display mode.
     */
    public enum AnalysisType {
        num,daxiao,danshuang
    }

    /**
     * Only stores the new mode. Rows already on screen keep their old look until the caller
     * notifies the adapter, which rebinds them through convert.
     */
    public void setmAnalysisType(AnalysisType type) {
        mAnalysisType = type;
    }

}
