package com.fentalor.stock.views.hvscroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of a table whose header sits above the list: one row layout, bound item by item. The list
 * is read live, so callers change it in place and notify.
 */
public abstract class HVSRecyclerAdapter<T> extends RecyclerView.Adapter<HVSRecyclerAdapter.RowHolder> {
    protected final Context context;
    protected final List<? extends T> datas;

    public HVSRecyclerAdapter(Context context, List<? extends T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /** The layout of one row. */
    protected abstract int getRowLayout();

    protected abstract void bindRow(View row, T item, int position);

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(getRowLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        bindRow(holder.itemView, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public RowHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
