/*
 * Picks three index stocks by market (US, A-share, or Hong Kong for any other market) and keeps
 * the latest quote of each by stock id. setInfos merges quotes in, and bindItem writes one index's
 * name, price and change into an item view and makes a tap open that index's detail page. bindItem
 * may run before any quote has arrived, in which case the formatter gets null for that index.
 */
package com.fentalor.stock.bean.market;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import formatter.QuoteFormatter;

/**
 * The three main indexes of a market over the watchlist: their latest quotes bound to the index
 * items; tapping an item opens the index's detail.
 */
public class PlateIndexHelper {
    private final Context context;
    private final List<Stock> stocks = new ArrayList<>();
    private final Map<String, QuoteInfo> infos = new HashMap<>();

    public PlateIndexHelper(Context context, String market) {
        this.context = context;
        // A null market goes to the Hong Kong branch, because equals is called on the literal.
        if ("us".equals(market)) {
            stocks.add(Stock.newStock("us", ".DJI", "Dow Jones"));
            stocks.add(Stock.newStock("us", ".IXIC", "Nasdaq"));
            stocks.add(Stock.newStock("us", ".INX", "S&P 500"));
        } else if ("hs".equals(market)) {
            stocks.add(Stock.newStock("sh", "000001", "SSE Composite"));
            stocks.add(Stock.newStock("sz", "399001", "SZSE Component"));
            stocks.add(Stock.newStock("sz", "399006", "ChiNext"));
        } else {
            stocks.add(Stock.newStock("hk", "HSI", "Hang Seng"));
            stocks.add(Stock.newStock("hk", "HSCEI", "HS China Ent"));
            stocks.add(Stock.newStock("hk", "HSTECH", "HS TECH"));
        }
    }

    public Stock[] getStockIds() {
        // The array keeps construction order, the same order that bindItem's index uses.
        return stocks.toArray(new Stock[0]);
    }

    public void setInfos(List<QuoteInfo> quotes) {
        for (QuoteInfo info : quotes) {
            // A later quote with the same id replaces the earlier one. Quotes for other stocks are
            // kept too, but bindItem never reads them.
            infos.put(info.getStock().getId(), info);
        }
    }

    public void bindItem(int index, View item) {
        Stock stock = stocks.get(index);
        // The index must be 0 to 2, the three stocks added in the constructor.
        QuoteInfo info = infos.get(stock.getId());
        ((TextView) item.findViewById(R.id.tv_index_name)).setText(stock.getName());
        TextView price = item.findViewById(R.id.tv_index_price);
        TextView change = item.findViewById(R.id.tv_index_change);
        price.setText(QuoteFormatter.formatPrice(info));
        // Change and rate share one line, two spaces apart, and both take the rate's colour.
        change.setText(QuoteFormatter.formatChange(info) + "  " + QuoteFormatter.formatRoc(info));
        price.setTextColor(QuoteFormatter.getRocColor(info));
        change.setTextColor(QuoteFormatter.getRocColor(info));
        // The listener captures this index's stock, so a rebound item opens the new index.
        item.setOnClickListener(v -> StockDetailActivity.startActivity(context, stock.getMarket(), stock.getCode()));
    }
}
