/*
 * Positions run as an optional header, then either the empty view or the data rows, then the
 * load-more footer. getItemCount, getItemViewType and onBindViewHolder all derive from the same
 * header, empty and footer checks, so a change to one must match the others. Row view types are
 * the row layout ids themselves, which keeps them apart from the negative special types. Load
 * state moves from READY to LOADING inside binding and changes otherwise only through
 * setLoadState, which redraws the whole list.
 */
package com.ixnelin.moment.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.base.adapter.ViewHolderHelper;

import java.util.List;

/**
 * List adapter of the app: an optional header at position 0, the rows (one layout, bound by convert), an empty
 * view while there are no rows, and a load-more footer. Each row's itemView.tag is its index in the data, and the
 * item-click listener gets that index. The footer asks for the next page when it shows while the state is READY.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {
    public enum ELoadState { EMPTY, READY, LOADING, GONE }

    public interface OnItemClickListener { void onItemClick(View view, int position); }

    public interface OnLoadMoreListener { void onLoadMore(); }

    /**
     * These are negative, so they never collide with layout ids used as row types; isFullSpan and
     * the click wiring rely on that sign.
     */
    private static final int TYPE_HEADER = -1, TYPE_FOOTER = -2, TYPE_EMPTY = -3;

    protected final Context mContext;
    protected final int mLayoutId;
    protected final List<T> mData;
    private View headerView, emptyView, loadMoreView;
    private ELoadState loadState = ELoadState.GONE;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public BaseQuickAdapter(Context context, int layoutId, List<T> data, View headerView) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mData = data;
        this.headerView = headerView;
    }

    public abstract void convert(ViewHolderHelper holder, T item);

    /** The layout of a row; subclasses with a fixed layout override it. */
    protected int getItemLayout(T item) { return mLayoutId; }

    private int headerCount() { return headerView == null ? 0 : 1; }

    /**
     * With no empty view set, an empty list shows no rows.
     */
    private boolean showsEmpty() { return emptyView != null && mData.isEmpty(); }

    /**
     * A footer needs a view, a state other than GONE and at least one row, so paging never starts
     * from an empty list.
     */
    private boolean showsFooter() { return loadMoreView != null && loadState != ELoadState.GONE && !mData.isEmpty(); }

    @Override
    public int getItemCount() {
        // A header, 5 rows and a showing footer give 1 + 5 + 1 = 7; a header and an empty list
        // with an empty view give 1 + 1 = 2.
        return headerCount() + (showsEmpty() ? 1 : mData.size()) + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        if (showsEmpty()) return TYPE_EMPTY;
        int index = position - headerCount();
        // Past the last data row only the footer can remain, because the empty case returned
        // above.
        if (index >= mData.size()) return TYPE_FOOTER;
        return getItemLayout(mData.get(index));
    }

    /** Header, empty view and footer take the whole row of a grid. */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) < 0;
    }

    @NonNull
    @Override
    public ViewHolderHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) view = headerView;
        else if (viewType == TYPE_EMPTY) view = emptyView;
        else if (viewType == TYPE_FOOTER) view = loadMoreView;
        else view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // The header, empty and load-more views are single instances reused across holders, so
        // each is detached from its earlier parent first.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ViewHolderHelper holder = new ViewHolderHelper(view);
        // Only data rows get the listener. It reads the tag at click time, so it reports the data
        // index from the latest bind, without the header offset.
        if (viewType >= 0) {
            view.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (onItemClickListener != null && tag instanceof Integer) onItemClickListener.onItemClick(v, (Integer) tag);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderHelper holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            // The state switches to LOADING before the callback, so a rebind while the page loads
            // won't ask again; only setLoadState moves it back to READY.
            if (loadState == ELoadState.READY && onLoadMoreListener != null) {
                loadState = ELoadState.LOADING;
                onLoadMoreListener.onLoadMore();
            }
            return;
        }
        if (type < 0) return;
        int index = position - headerCount();
        // With a header, position 3 stores data index 2.
        holder.itemView.setTag(index);
        convert(holder, mData.get(index));
    }

    public List<T> getData() { return mData; }

    public void setHeaderView(View view) { headerView = view; notifyDataSetChanged(); }

    /**
     * Unlike setHeaderView, this does not notify, so the empty view appears at the next data
     * change notification.
     */
    public void setEmptyView(View view) { emptyView = view; }

    /** The empty view, with load-more as in setupLoadMore (an invisible footer). */
    public void setEmptyView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View view) {
        emptyView = view;
        // A blank View with no content serves as the load-more footer, so paging can still fire
        // while nothing shows there.
        setupLoadMore(recyclerView, layoutManager, new View(recyclerView.getContext()));
    }

    public void setLoadMoreView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View view) {
        setupLoadMore(recyclerView, layoutManager, view);
    }

    public void setupLoadMore(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View view) {
        loadMoreView = view;
        // An explicit layout manager wins; otherwise the one already attached is used, so the
        // recycler view needs its layout manager before this call.
        RecyclerView.LayoutManager lm = layoutManager != null ? layoutManager : recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) { return isFullSpan(position) ? grid.getSpanCount() : 1; }
            });
        }
    }

    public ELoadState getLoadState() { return loadState; }

    public void setLoadState(ELoadState state) {
        loadState = state;
        // A full redraw rebinds the footer, so setting READY while the footer is on screen asks
        // for the next page at once.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) { onItemClickListener = listener; }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) { onLoadMoreListener = listener; }
}
