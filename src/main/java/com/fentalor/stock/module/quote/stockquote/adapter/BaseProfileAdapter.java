/*
 * Base of the three-column profile lists. Subclasses implement bindItemView, while this class
 * inflates the row layout, caps the row count and routes row clicks to an optional listener.
 * getItemCount shows every row in display mode 2 and at most limit rows in any other mode, so a
 * limit of Integer.MAX_VALUE always shows everything. setDisplayMode does not notify the list, so
 * the caller refreshes the adapter for the new count to appear.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of a profile section: collapsed (display mode 1) it shows at most limit rows, expanded
 * (mode 2) all of them. Each row has three columns.
 */
public abstract class BaseProfileAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    protected final Context context;
    private final int limit;
    /**
     * Filled only by setDataList, which copies the elements in. Later additions to or removals
     * from the caller's list do not reach the adapter.
     */
    protected final List<T> dataList = new ArrayList<>();
    private int displayMode = 1;
    private OnItemClickListener listener;

    protected BaseProfileAdapter(Context context, int limit) {
        this.context = context;
        this.limit = limit;
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void setDataList(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: with limit 3 and 10 rows, mode 1 shows 3 rows and mode 2 shows 10.
        return displayMode == 2 ? dataList.size() : Math.min(limit, dataList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindView(holder, position);
        // The listener receives the bound position and its item. Without a listener, a tap does
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, dataList.get(position));
            }
        });
    }

    /**
     * Hook for subclasses that bind differently. The cast relies on the holders made by
     * onCreateViewHolder.
     */
    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    public abstract void bindItemView(ViewHolder holder, int position);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView col1;
        public final TextView col2;
        public final TextView col3;

        public ViewHolder(View itemView) {
            super(itemView);
            col1 = itemView.findViewById(R.id.tv_profile_col1);
            col2 = itemView.findViewById(R.id.tv_profile_col2);
            col3 = itemView.findViewById(R.id.tv_profile_col3);
        }
    }
}
