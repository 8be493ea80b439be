/*
 * Binds a copied list of Stock rows, each showing its name and code.MARKET, with the current
 * keyword coloured by mark. Search results and history use the same rows. setHistoryMode only
 * shows or hides the delete icon, whose tap hands the row's Stock to OnDeleteListener. A row tap
 * passes its current position and its Stock to OnItemClickListener. setKeyword and setHistoryMode
 * redraw nothing, so they take effect on the next setDataList or rebind.
 */
package com.fentalor.stock.module.quote.warrant.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of an underlying search: the search's results with the keyword marked, or the history,
 * whose rows can be deleted one by one.
 */
public class WarrantSearchAdapter extends RecyclerView.Adapter<WarrantSearchAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    public interface OnDeleteListener {
        void onDelete(Stock stock);
    }

    private final Context context;
    private List<Stock> dataList = new ArrayList<>();
    private String keyword;
    private boolean historyMode;
    private OnItemClickListener onItemClickListener;
    private OnDeleteListener onDeleteListener;

    public WarrantSearchAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    public void setDataList(List<Stock> dataList) {
        // Copies the list, so later changes to the caller's list do not reach the adapter until it
        // is set again.
        this.dataList = new ArrayList<>(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_warrant_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = dataList.get(position);
        holder.name.setText(mark(stock.getName()));
        // The keyword is matched against the code with its upper-cased market, e.g. 00700.HK, so
        // typing hk can mark the suffix.
        holder.code.setText(mark(stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT)));
        holder.delete.setVisibility(historyMode ? View.VISIBLE : View.GONE);
        // The lambda holds the Stock from bind time, so delete acts on the row as it was bound.
        holder.delete.setOnClickListener(v -> {
            if (onDeleteListener != null) {
                onDeleteListener.onDelete(stock);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at tap time, but the Stock was captured at bind time.
                onItemClickListener.onItemClick(holder.getBindingAdapterPosition(), stock);
            }
        });
    }

    /** The text with the keyword's first occurrence (any case) in the highlight colour. */
    private CharSequence mark(String text) {
        // Null text, or a null or empty keyword, leaves the text unmarked.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        // Both sides are lower-cased with Locale.ROOT, so case is ignored: in ABC Holdings the
        // keyword hold starts at 4 and marks four characters.
        int start = text.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        if (start < 0) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        // The span runs from start for the keyword's length, so only the matched run is coloured.
        marked.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.guide_button_color)),
                start, start + keyword.length(), 0);
        return marked;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            code = itemView.findViewById(R.id.tv_code);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
