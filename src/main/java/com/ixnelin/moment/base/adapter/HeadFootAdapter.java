/*
 * Adds one footer row after whatever BaseQuickAdapter shows, and picks each row's layout from the
 * item's flags, so related news, the comment-count row and comments share one list. The footer is
 * always the last position, even with no data. It is never bound: its view is handed in complete.
 */
package com.ixnelin.moment.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.BaseTitleData;

import java.util.List;

/**
 * The news detail list: a header, the rows (related news, the comment-count row, comments; each its own layout)
 * and a footer after the last row.
 */
public abstract class HeadFootAdapter<T extends BaseTitleData> extends QuickAdapter<T> {
    private static final int TYPE_FOOT = -4;
    private final View footView;

    public HeadFootAdapter(Context context, List<T> data, View headView, View footView) {
        // Layout 0 is never inflated, because getItemLayout supplies every row's layout.
        super(context, 0, data, headView);
        this.footView = footView;
    }

    @Override
    protected int getItemLayout(T item) {
        // isTitle is checked before isCenter; an item with neither flag gets the comment layout.
        if (item.isTitle) return R.layout.item_news_related;
        return item.isCenter ? R.layout.item_news_comment_count : R.layout.item_news_comment;
    }

    @Override
    public int getItemCount() { return super.getItemCount() + 1; }

    @Override
    public int getItemViewType(int position) {
        // The last position is always this footer, placed after any empty view or load-more footer
        // the base class counts.
        return position == getItemCount() - 1 ? TYPE_FOOT : super.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolderHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOT) return super.onCreateViewHolder(parent, viewType);
        // The one footView instance is detached from any earlier parent before it is reused, since
        // a view with a parent cannot be added to another.
        if (footView.getParent() instanceof ViewGroup) ((ViewGroup) footView.getParent()).removeView(footView);
        if (footView.getLayoutParams() == null) {
            footView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolderHelper(footView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderHelper holder, int position) {
        if (getItemViewType(position) != TYPE_FOOT) super.onBindViewHolder(holder, position);
    }
}
