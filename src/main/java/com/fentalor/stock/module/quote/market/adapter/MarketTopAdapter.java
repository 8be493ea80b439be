/*
 * Shows one card per stock of an IndexPage, and sets each card's width at creation so three fit
 * across the screen. Binding reads each position's quote from the page, but the stock list sets
 * the count, so a card can exist before its quote does.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.IndexPage;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import formatter.QuoteFormatter;

/**
 * The index cards of a market page, three to the screen width: name, price and change of each
 * index of the page.
 */
public class MarketTopAdapter extends RecyclerView.Adapter<MarketTopAdapter.CardHolder> {
    private final Context context;
    private final IndexPage page;

    public MarketTopAdapter(Context context, IndexPage page) {
        this.context = context;
        this.page = page;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_index_card, parent, false);
        // The width leaves 8dp free and splits the rest in three: on a 1080px screen where 8dp is
        // 24px, each card is (1080 - 24) / 3 = 352px.
        view.getLayoutParams().width = (UIUtil.getWindowScreenWidth(context) - UIUtil.dip2px(8.0F)) / 3;
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        QuoteInfo quote = page.getQuote(position);
        // Without a quote, the card shows the stock's code in place of its name.
        holder.name.setText(quote != null ? quote.getStock().getName() : page.getStocks().get(position).getCode());
        holder.now.setText(QuoteFormatter.formatPrice(quote));
        holder.roc.setText(QuoteFormatter.formatRoc(quote));
        // The price and the change share the change-rate color.
        int color = QuoteFormatter.getRocColor(quote);
        holder.now.setTextColor(color);
        holder.roc.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // The count follows the page's stocks, not its loaded quotes.
        return page.getStocks().size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView now;
        final TextView roc;

        CardHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            now = itemView.findViewById(R.id.tv_now);
            roc = itemView.findViewById(R.id.tv_roc);
        }
    }
}
