package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.StockItem;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;
import com.fentalor.stock.views.hvscroll.HvScrollListener;

import java.util.ArrayList;
import java.util.List;

import rankutil.RankCalcUtil;

/**
 * The rows of a rank list of a market with total entries, of which only a window starting at
 * firstIndex is loaded; rows outside the window show placeholders until the window reaches them.
 * Taps on loaded rows go to the table listener. Landscape rows scroll their cells with the titles.
 */
public class StockRankAdapter extends HVSRecyclerAdapter<StockItem> {
    private static final String NONE = "--";

    private final String market;
    private final List<StockItem> window = new ArrayList<>();
    private int firstIndex;
    private int total;
    private boolean limitedQuote;
    private boolean extraMode;
    private boolean usMarket;
    private boolean fromConstituent;
    private HvScrollListener listener;
    private int[] columns;

    public StockRankAdapter(Context context, String market) {
        super(context, null, 0, R.id.scroll_layout);
        this.market = market;
    }

    public void setHvScrollListener(HvScrollListener listener) {
        this.listener = listener;
    }

    /** Shows the list's first rows before any window is loaded. */
    public void setDataList(List<StockItem> dataList) {
        updateRankData(0, dataList.size(), dataList);
    }

    public void updateRankData(int firstIndex, int total, List<StockItem> dataList) {
        this.firstIndex = firstIndex;
        this.total = Math.max(total, firstIndex + dataList.size());
        window.clear();
        window.addAll(dataList);
        notifyDataSetChanged();
    }

    /** Limited quotes are marked as delayed on every row. */
    public void setLimitedQuote(boolean limitedQuote) {
        this.limitedQuote = limitedQuote;
    }

    /** Extra mode shows the change beside the change rate. */
    public void setExtraMode(boolean extraMode) {
        this.extraMode = extraMode;
    }

    /** US lists show the bare symbol, without the market suffix. */
    public void setUsMarket(boolean usMarket) {
        this.usMarket = usMarket;
    }

    /** A plate's constituents may come from several markets, so each row's own market decides its code form. */
    public void setFromConstituent(boolean fromConstituent) {
        this.fromConstituent = fromConstituent;
    }

    /**
     * Landscape rows: a cell under each column title, by the sort type it sends (RankCalcUtil); the first two
     * (price and change % in the rank lists) in the rows' own views.
     */
    public void setColumns(int[] columns) {
        this.columns = columns;
    }

    /** The row's index in the loaded window. */
    public int getDataIndex(int position) {
        return position - firstIndex;
    }

    /** The loaded row at an adapter position, or null outside the window. */
    public StockItem getItem(int position) {
        int i = position - firstIndex;
        return i >= 0 && i < window.size() ? window.get(i) : null;
    }

    @Override
    public int getItemCount() {
        return total;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (columns == null) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.market_all_stock_item, parent, false));
        }
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_stock_rank_land, parent, false));
        for (int i = 2; i < columns.length; i++) {
            LayoutInflater.from(context).inflate(R.layout.item_stock_rank_cell, holder.columns, true);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HVSRecyclerViewHolder row, int position) {
        Holder holder = (Holder) row;
        StockItem item = getItem(position);
        holder.delay.setVisibility(limitedQuote ? View.VISIBLE : View.GONE);
        holder.delay.setText(R.string.market_delayed);
        holder.second.setVisibility(extraMode ? View.VISIBLE : View.GONE);
        for (int i = 2; columns != null && i < columns.length; i++) {
            ((TextView) holder.columns.getChildAt(i - 2)).setText(item == null ? NONE : RankCalcUtil.getIndexText(item, columns[i]));
        }
        if (item == null) {
            holder.name.setText(NONE);
            holder.code.setText(NONE);
            holder.now.setText(NONE);
            holder.second.setText(NONE);
            holder.index.setText(NONE);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        holder.name.setText(item.name);
        holder.code.setText(usMarket || "us".equals(fromConstituent ? item.market : market) ? item.code : item.code + "." + item.market.toUpperCase());
        holder.now.setText(columns == null ? item.price : RankCalcUtil.getIndexText(item, columns[0]));
        holder.second.setText(item.quoteInfo.getQuote_data() == null ? NONE
                : String.valueOf(item.quoteInfo.getQuote_data().getChange()));
        holder.index.setText(columns == null ? item.change : RankCalcUtil.getIndexText(item, columns[1]));
        holder.now.setTextColor(columns == null ? item.color : RankCalcUtil.getIndexColor(item, columns[0]));
        holder.second.setTextColor(item.color);
        holder.index.setTextColor(columns == null ? item.color : RankCalcUtil.getIndexColor(item, columns[1]));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v ->
                listener != null && listener.onItemLongClick(holder.getBindingAdapterPosition()));
    }

    static class Holder extends HVSRecyclerViewHolder {
        final TextView name;
        final TextView code;
        final TextView delay;
        final TextView now;
        final TextView second;
        final TextView index;
        final ViewGroup columns;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            code = itemView.findViewById(R.id.tv_code);
            delay = itemView.findViewById(R.id.tv_delay);
            now = itemView.findViewById(R.id.tv_now);
            second = itemView.findViewById(R.id.tv_second);
            index = itemView.findViewById(R.id.tv_index);
            columns = itemView.findViewById(R.id.ll_columns);
        }
    }
}
