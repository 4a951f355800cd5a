package com.ixnelin.moment.base.adapter;

import android.content.Context;
import android.view.View;

import com.ixnelin.moment.core.adapter.BaseQuickAdapter;

import java.util.List;

/** A list adapter with one row layout, and an optional header view. */
public abstract class QuickAdapter<T> extends BaseQuickAdapter<T> {
    public QuickAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, null);
    }

    public QuickAdapter(Context context, int layoutId, List<T> data, View headerView) {
        super(context, layoutId, data, headerView);
    }
}
