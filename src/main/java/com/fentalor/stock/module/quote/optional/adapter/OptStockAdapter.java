package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.List;

import formatter.QuoteFormatter;
import optstock.OptStockManager;

/**
 * Rows of a watchlist group: each stock's name and code with its latest quote from the
 * watchlist's manager.
 */
public class OptStockAdapter extends RecyclerView.Adapter<OptStockAdapter.Holder> {
    private final Context context;
    private final int groupId;
    private List<Stock> stocks = new ArrayList<>();
    /** 0 list, 1 cards, 2 list with icons. */
    private int listMode;
    /** The quote column the rows show: 0 the change rate, 1 the change. */
    private int sortKey;
    /** 0 shows the name over the code, 1 the code over the name. */
    private int nameCodeMode;

    /**
     * Every group's rows look alike; a watchlist group ends with its search entries, an empty
     * holdings group (4) shows a row to add or trade.
     */
    public OptStockAdapter(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    @SuppressWarnings("unchecked")
    public void setDataList(List stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
        notifyDataSetChanged();
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
        notifyDataSetChanged();
    }

    public void setNameCodeMode(int nameCodeMode) {
        this.nameCodeMode = nameCodeMode;
        notifyDataSetChanged();
    }

    /** Rebinds the rows once the stocks' icons are known; icons show in list mode 2 only. */
    public void setStockIcons(List stocks) {
        if (listMode == 2) {
            notifyDataSetChanged();
        }
    }

    public Stock getStock(int position) {
        return stocks.get(position);
    }

    /** The row of the stock with this id, or -1. */
    public int indexOfStock(String id) {
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return groupId == OptStockManager.HOLD_GROUP ? Math.max(stocks.size(), 1) : stocks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < stocks.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.item_opt_stock
                : groupId == OptStockManager.HOLD_GROUP ? R.layout.item_opt_hold_empty : R.layout.item_opt_search_entries, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position >= stocks.size()) {
            return;
        }
        Stock stock = stocks.get(position);
        QuoteInfo quote = SingleManager.getOptStockManager().getQuote(stock.getId());
        holder.name.setText(nameCodeMode == 1 ? stock.getCode() : stock.getName());
        holder.code.setText(nameCodeMode == 1 ? stock.getName() : stock.getCode());
        holder.price.setText(QuoteFormatter.formatPrice(quote));
        holder.roc.setText(sortKey == 1 ? QuoteFormatter.formatChange(quote) : QuoteFormatter.formatRoc(quote));
        holder.price.setTextColor(QuoteFormatter.getRocColor(quote));
        holder.roc.setTextColor(QuoteFormatter.getRocColor(quote));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView price;
        final TextView roc;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.stock_name);
            code = view.findViewById(R.id.stock_code);
            price = view.findViewById(R.id.stock_price);
            roc = view.findViewById(R.id.stock_roc);
        }
    }
}
