/*
 * Binds the edit screen's stocks, a list shared with its caller, to rows with a check box, a "top"
 * button and a drag handle. Selection is a set of stock ids, so it follows a stock as drags
 * reorder the list; row taps toggle it and tell the listener, and getSelectedIds hands out that
 * set. "Top" taps reach the listener as positions, and drags reorder the shared list in place.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.yx.quote.domainmodel.model.Stock;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the watchlist edit screen: a tap selects a stock, "top" moves it to the front and the
 * handle drags it to another place of the list the screen hands in.
 */
public class OptStockManageAdapter extends RecyclerView.Adapter<OptStockManageAdapter.Holder>
        implements DraggableItemAdapter<OptStockManageAdapter.Holder> {

    /**
     * onStockMoveToTop gets the row's position at tap time; onSelectionChanged follows each change
     * made by a tap, selectAll or clearSelection.
     */
    public interface OnStockEditListener {
        void onStockMoveToTop(int position);

        void onSelectionChanged();
    }

    private final Context context;
    private final List<Stock> stocks;
    private final OnStockEditListener listener;
    /**
     * Keeps the order in which stocks were selected; adding an id twice keeps one entry.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();

    public OptStockManageAdapter(Context context, List<Stock> stocks, OnStockEditListener listener) {
        this.context = context;
        this.stocks = stocks;
        this.listener = listener;
        // The drag manager needs stable ids.
        setHasStableIds(true);
    }

    /**
     * Marks a stock, such as the one the screen opens with, and rebinds; unlike the other
     * selection changes it does not call the listener.
     */
    public void selectStock(String stockId) {
        selectedIds.add(stockId);
        notifyDataSetChanged();
    }

    public Set<String> getSelectedIds() {
        // The set itself is returned, so changes made through it reach the adapter.
        return selectedIds;
    }

    public void selectAll() {
        for (Stock stock : stocks) {
            selectedIds.add(stock.getId());
        }
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    @Override
    public long getItemId(int position) {
        // The hash of the id string is the stable id the drag manager needs, so a row keeps its id
        // as it moves.
        return stocks.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_opt_stock_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = stocks.get(position);
        holder.name.setText(stock.getName());
        holder.code.setText(stock.getCode());
        holder.select.setChecked(selectedIds.contains(stock.getId()));
        holder.itemView.setOnClickListener(v -> {
            String id = stocks.get(holder.getAdapterPosition()).getId();
            // remove returns false when the id was not selected, so one tap selects and the next
            // clears.
            if (!selectedIds.remove(id)) {
                selectedIds.add(id);
            }
            // Only this row is rebound, at the position read at tap time in case a drag moved it.
            notifyItemChanged(holder.getAdapterPosition());
            listener.onSelectionChanged();
        });
        holder.toTop.setOnClickListener(v -> listener.onStockMoveToTop(holder.getAdapterPosition()));
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull Holder holder, int position, int x, int y) {
        View handle = holder.drag;
        return x >= handle.getLeft() && x <= handle.getRight();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull Holder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Remove then insert at the target; e.g. [A, B, C, D] moved from 3 to 0 becomes [D, A, B,
        // C].
        stocks.add(toPosition, stocks.remove(fromPosition));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Every row is rebound when a drag starts and when it ends.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    static class Holder extends AbstractDraggableItemViewHolder {
        final CheckBox select;
        final TextView name;
        final TextView code;
        final TextView toTop;
        final View drag;

        Holder(View view) {
            super(view);
            select = view.findViewById(R.id.cb_select);
            name = view.findViewById(R.id.stock_name);
            code = view.findViewById(R.id.stock_code);
            toTop = view.findViewById(R.id.tv_to_top);
            drag = view.findViewById(R.id.iv_drag);
        }
    }
}
