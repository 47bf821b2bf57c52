/*
 * Lists lottery types (CaiZhogn) in item_caizhong rows, showing each type's description as its
 * name with its notes beside it.
 */
package com.mirebex.yqcaibaodian.ui.adapter.lottery;

import android.content.Context;
import android.support.annotation.Nullable;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CaiZhogn;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CaiZhongShowapiAdapter extends BaseQuickAdapter<CaiZhogn,BaseViewHolder> {
    private Context mContext;
    public CaiZhongShowapiAdapter(Context context, @Nullable List<CaiZhogn> data) {
        super(R.layout.item_caizhong, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, CaiZhogn caiZhogn) {
        // Both texts are set on every bind, so a recycled row never shows the previous item's name
        // or notes.
        holder.setText(R.id.tv_name,caiZhogn.getDescr());
        holder.setText(R.id.tv_notes,caiZhogn.getNotes());
    }



}
