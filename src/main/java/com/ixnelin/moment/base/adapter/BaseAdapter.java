package com.ixnelin.moment.base.adapter;

import android.content.Context;

import com.ixnelin.moment.R;

import java.util.List;

/** A QuickAdapter on the followed-match row (item_match_collection). */
public abstract class BaseAdapter<T> extends QuickAdapter<T> {
    public BaseAdapter(Context context, List<T> data) {
        super(context, R.layout.item_match_collection, data);
    }
}
