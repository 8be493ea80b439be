/*
 * Reuses the parent's loading, state views and row click, and changes only the list type requested
 * and what the row's columns show.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.fentalor.stock.module.quote.stockquote.adapter.BaseProfileAdapter;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicListResponse;

import formatter.QuoteFormatter;

import java.util.Locale;

/**
 * The brokers holding an HK stock ranked by their share of the issued shares.
 */
public class EconomicPercentFragment extends EconomicBuySellFragment {

    @Override
    protected int listType() {
        // 1 asks getEconomicList for the list ranked by holding.
        return 1;
    }

    @Override
    protected void bindEconomic(BaseProfileAdapter.ViewHolder holder, EconomicListResponse.Economic economic) {
        holder.col1.setText(brokerName(economic));
        // The second column shows the held volume instead of the day's change. No text colour is
        // set here.
        holder.col2.setText(QuoteFormatter.formatNumber(economic.getHoldVolume()));
        holder.col3.setText(String.format(Locale.US, "%.2f%%", economic.getHoldRatio()));
    }
}
