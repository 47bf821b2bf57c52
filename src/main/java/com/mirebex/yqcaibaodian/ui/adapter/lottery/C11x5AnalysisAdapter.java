/*
 * Shows recent draws (SSCLottery) in item_ssc_analysis rows in one of three modes from
 * SSCAnalysisAdapter.AnalysisType: raw numbers, big/small labels or odd/even labels. Both label
 * modes are computed here from the comma-separated draw code itself, not read from flag fields.
 * Each label is a TextView inflated from textview_daxiao with its GradientDrawable background
 * recoloured. The mode is set once in the constructor.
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

public class C11x5AnalysisAdapter extends BaseQuickAdapter<SSCLottery, BaseViewHolder> {

    private SSCAnalysisAdapter.AnalysisType mAnalysisType;
    private Context mContext;

    public C11x5AnalysisAdapter(Context context, SSCAnalysisAdapter.AnalysisType type, @Nullable List<SSCLottery> data) {
        super(R.layout.item_ssc_analysis, data);
        mAnalysisType = type;
        mContext = context;
    }

    @SuppressLint("ResourceType")
    @Override
    protected void convert(BaseViewHolder holder, SSCLottery lottery) {
        holder.setText(R.id.tv_time, String.format("第%s期", lottery.getPreDrawIssue()));
        LinearLayout llHong = holder.getView(R.id.lay_hongqiu);
        // Cleared because a recycled row still holds the cells of its previous item.
        llHong.removeAllViews();
        // For example, "03,07,11,01,05" gives five cells, whichever mode is active.
        String[] kjNums = lottery.getPreDrawCode().split(",");
        if (mAnalysisType == SSCAnalysisAdapter.AnalysisType.num) {

            for (String str : kjNums) {
                TextView tv = ((TextView) View.inflate(mContext, R.layout.textview_hongqiu, null));
                tv.setText(str);
                llHong.addView(tv);
            }

        } else if (mAnalysisType == SSCAnalysisAdapter.AnalysisType.daxiao) {
            for (String str : kjNums) {
                setDaXiao(llHong, str);
            }

        } else {
            // This branch handles danshuang and also a null mode.
            for (String str : kjNums) {
                setDanShuang(llHong, str);
            }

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
     * Classifies one number: 11 gives 和, 6 to 10 give 大, and 5 or less give 小. For example, "07"
     * parses to 7 and gives 大. A non-numeric entry, such as an empty string, makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void setDaXiao(LinearLayout ll, String ii) {
        if (ii != null) {
            int num = Integer.parseInt(ii);
            if (num == 11) {
                addLLView(ll, "和", "#3C9BD1");
            } else {
                if (num > 5)
                    addLLView(ll, "大", "#F9982E");
                else
                    addLLView(ll, "小", "#7F8AB0");
            }
        }
    }

    /**
     * Even numbers give 双 and odd numbers give 单. For example, "04" gives 双 and "11" gives 单.
     */
    private void setDanShuang(LinearLayout ll, String ii) {
        if (ii != null) {
            int yu = Integer.parseInt(ii) % 2;
            if (yu == 0) {
                addLLView(ll, "双", "#F9982E");
            } else {
                addLLView(ll, "单", "#7F8AB0");
            }
        }
    }

}
