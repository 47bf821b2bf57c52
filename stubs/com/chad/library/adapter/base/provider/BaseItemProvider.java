// Stand-in for BaseRecyclerViewAdapterHelper's provider.BaseItemProvider (not served by any
// registry): binds one view type of a multi-type list; the adapter sets mContext before binding.
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    public Context mContext;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);
}
