/*
 * Maps adapter positions onto one loaded window of rows. Position p shows page[p - offset] when
 * that index lies inside the page, and a dashed row otherwise. setPageData sets the window and the
 * full row count together, while setDataList treats a plain list as a window at 0 that covers
 * every row. A tap reports its position to the HvScrollListener. Each row layout must hold the
 * name block as child 0 and eleven TextViews after it, one per value.
 */
package com.fentalor.stock.module.quote.warrant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.views.hvscroll.HvScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import formatter.QuoteFormatter;

/**
 * The rows of the warrant list: as many as the list has in all, of which the loaded window (the
 * page at its offset) shows its warrants and the others show dashes until their window loads.
 */
public class WarrantAdapter extends RecyclerView.Adapter<WarrantAdapter.Holder> {
    private final Context context;
    private final boolean isFromAll;
    /**
     * Holds the loaded window only; its index 0 is adapter position offset.
     */
    private List<WarrantStock> page = new ArrayList<>();
    private int offset;
    private int total;
    private boolean delayedMode;
    private HvScrollListener hvScrollListener;

    public WarrantAdapter(Context context, boolean isFromAll) {
        this.context = context;
        this.isFromAll = isFromAll;
    }

    public void setHvScrollListener(HvScrollListener hvScrollListener) {
        this.hvScrollListener = hvScrollListener;
    }

    public void setDataList(List list) {
        setPageData(0, list.size(), list);
    }

    public void setPageData(int offset, int total, List list) {
        this.offset = offset;
        this.total = total;
        // A null list becomes empty, so every position up to total shows dashes.
        this.page = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setDelayedMode(boolean delayedMode) {
        // Nothing is redrawn here, so the D mark appears only on rows bound after the change.
        this.delayedMode = delayedMode;
    }

    /** The row's place in the loaded window. */
    public int getHkIndex(int position) {
        // With offset 40 and a page of 20: position 35 gives 0, 50 gives 10 and 70 gives 19. With
        // an empty page the inner min is at most -1, so the result is 0.
        return Math.max(0, Math.min(position - offset, page.size() - 1));
    }

    public WarrantStock getWarrantAt(int position) {
        int index = position - offset;
        // Null outside the window, which onBindViewHolder turns into a dashed row.
        return index >= 0 && index < page.size() ? page.get(index) : null;
    }

    @Override
    public int getItemCount() {
        // Taking the larger keeps every loaded row: total 0 with 5 rows loaded still gives 5 rows.
        return Math.max(total, page.size());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_warrant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WarrantStock w = getWarrantAt(position);
        // The position is read at tap time, not bind time, so it stays right after rows shift.
        holder.itemView.setOnClickListener(v -> {
            if (hvScrollListener != null) {
                hvScrollListener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
        LinearLayout row = (LinearLayout) holder.itemView;
        if (w == null) {
            holder.name.setText("--");
            holder.code.setText("");
            // Starts at 1 to skip child 0. Every other cell is reset so a recycled row keeps no
            // old values.
            for (int i = 1; i < row.getChildCount(); i++) {
                ((TextView) row.getChildAt(i)).setText("--");
            }
            return;
        }
        holder.name.setText(w.name);
        // When isFromAll is set the underlying's id follows the code, and delayed mode adds a D,
        // e.g. 12345 hk00700 D.
        holder.code.setText(w.code + (isFromAll ? " " + w.underlying : "") + (delayedMode ? " D" : ""));
        // The order must match the cells after child 0. A null call price or implied volatility
        // shows dashes. Locale.ROOT keeps a dot as the decimal mark, e.g. roc 1.5 gives +1.50%.
        String[] values = {
                String.format(Locale.ROOT, "%.3f", w.price),
                String.format(Locale.ROOT, "%+.2f%%", w.roc),
                String.valueOf(w.volume),
                String.valueOf(w.expiryDate),
                String.valueOf(w.strike),
                w.callPrice == null ? "--" : String.valueOf(w.callPrice),
                String.format(Locale.ROOT, "%.2f%%", w.premium),
                String.format(Locale.ROOT, "%.2f", w.leverage),
                String.format(Locale.ROOT, "%.1f%%", w.outstandingRatio),
                String.valueOf(w.conversionRatio),
                w.impliedVolatility == null ? "--" : String.format(Locale.ROOT, "%.1f%%", w.impliedVolatility)};
        for (int i = 0; i < values.length; i++) {
            ((TextView) row.getChildAt(i + 1)).setText(values[i]);
        }
        // Only the price and change cells, children 1 and 2, take the sign colour.
        int color = QuoteFormatter.getColorBySign(w.roc);
        ((TextView) row.getChildAt(1)).setTextColor(color);
        ((TextView) row.getChildAt(2)).setTextColor(color);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            code = itemView.findViewById(R.id.tv_code);
        }
    }
}
