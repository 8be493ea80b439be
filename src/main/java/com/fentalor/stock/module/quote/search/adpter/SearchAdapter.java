/*
 * Binds each stock to a row showing its name, its code with the market in upper case, and a
 * watchlist button. The button's label follows the stock's watchlist membership at bind time. A
 * tap on the button hands the stock to the select listener and then redraws that one row, so the
 * label is read again after the listener has acted. Of the owner's settings, only searchType
 * changes how rows look: types 1 and 4 hide the button.
 */
package com.fentalor.stock.module.quote.search.adpter;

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

import java.util.List;

/**
 * The stocks found for the keyword. A row tap goes to the item listener; the star adds the stock
 * to the watchlist or takes it out, except when the page picks a stock (types 1 and 4).
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {
    private final Context context;
    /**
     * A raw list whose elements must all be Stock, since onBindViewHolder casts each one.
     */
    private final List stocks;
    private final OnStockSelectListener selectListener;
    private OnItemClickListener itemClickListener;
    private int searchType;
    private String keyword;

    public interface OnStockSelectListener {
        void onStockSelected(Stock stock);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Stock stock);
    }

    public SearchAdapter(Context context, List stocks, OnStockSelectListener selectListener) {
        this.context = context;
        this.stocks = stocks;
        this.selectListener = selectListener;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_stock, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = (Stock) stocks.get(position);
        holder.name.setText(stock.getName());
        // For example, code 00700 in market hk shows as 00700.HK.
        holder.code.setText(stock.getCode() + "." + stock.getMarket().toUpperCase());
        boolean picking = searchType == 1 || searchType == 4;
        holder.star.setVisibility(picking ? View.GONE : View.VISIBLE);
        holder.star.setText(SingleManager.getOptStockManager().isOptStock(stock)
                ? R.string.search_remove_optional : R.string.search_add_optional);
        holder.star.setOnClickListener(v -> {
            // The select listener is called without a null check, so the constructor must be given
            // one.
            selectListener.onStockSelected(stock);
            // The position is read at tap time rather than captured at bind time, so it stays
            // right after rows above are inserted or removed.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The item listener is optional; without one, a row tap does nothing.
                itemClickListener.onItemClick(holder.getBindingAdapterPosition(), stock);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView star;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            code = itemView.findViewById(R.id.tv_code);
            star = itemView.findViewById(R.id.tv_star);
        }
    }
}
