package com.fentalor.stock.views.hvscroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView;

import java.util.List;

/**
 * Rows of a table whose header sits above the list: one row layout, bound item by item. The list
 * is read live, so callers change it in place and notify. A subclass that keeps its own list
 * passes null and binds its rows in its own holders (onCreateItemHolder).
 */
public abstract class HVSRecyclerAdapter<T> extends RecyclerView.Adapter<HVSRecyclerViewHolder> {
    protected final Context context;
    protected final List<? extends T> datas;
    private final int rowLayout;
    private final int scrollLayoutId;

    public HVSRecyclerAdapter(Context context, List<? extends T> datas) {
        this(context, datas, 0, 0);
    }

    /** scrollLayoutId names the row's part that scrolls sideways with the header. */
    public HVSRecyclerAdapter(Context context, List<? extends T> datas, int rowLayout, int scrollLayoutId) {
        this.context = context;
        this.datas = datas;
        this.rowLayout = rowLayout;
        this.scrollLayoutId = scrollLayoutId;
    }

    /** The layout of one row. */
    protected int getRowLayout() {
        return rowLayout;
    }

    protected void bindRow(View row, T item, int position) {
    }

    /** The holder of a new row view. */
    protected HVSRecyclerViewHolder onCreateItemHolder(View itemView, int viewType) {
        return new HVSRecyclerViewHolder(itemView);
    }

    @NonNull
    @Override
    public HVSRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemHolder(LayoutInflater.from(context).inflate(getRowLayout(), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull HVSRecyclerViewHolder holder, int position) {
        if (datas != null) {
            bindRow(holder.itemView, datas.get(position), position);
        }
    }

    /** On an HVSRecyclerView the row's scroll part (a LinkHorizontalScrollView) follows the list's offset. */
    @Override
    public void onBindViewHolder(@NonNull HVSRecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        View part = scrollLayoutId == 0 ? null : holder.itemView.findViewById(scrollLayoutId);
        holder.scrollLayout = part instanceof LinkHorizontalScrollView ? (LinkHorizontalScrollView) part : null;
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
