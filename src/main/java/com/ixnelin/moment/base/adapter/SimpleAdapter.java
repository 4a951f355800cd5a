package com.ixnelin.moment.base.adapter;

import android.content.Context;

import java.util.List;

/** A QuickAdapter whose rows are bound by convert or, in the other form, by bind. */
public abstract class SimpleAdapter<T> extends QuickAdapter<T> {
    public SimpleAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    @Override
    public void convert(ViewHolderHelper holder, T item) { bind(holder, item); }

    public void bind(ViewHolderHelper holder, T item) { }
}
