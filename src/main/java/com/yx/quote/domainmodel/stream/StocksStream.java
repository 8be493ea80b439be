/*
 * Runs one search request and keeps the matching stocks. The constructor turns the markets and
 * types arrays into comma-separated strings once, so load passes ready query values.
 * setExcludeNotSHSC only takes effect if it is called before load.
 */
package com.yx.quote.domainmodel.stream;

import android.text.TextUtils;

import com.yx.quote.conduct.http.api.QuoteApi;
import com.yx.quote.conduct.http.api.response.QuoteListResponse;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;

/**
 * A search of securities by code or name, within some markets and type1 codes.
 */
public class StocksStream extends DomainModelStream {
    private final String keyword;
    private final int from;
    private final int size;
    private final String markets;
    private final String types;
    /**
     * Stays 0 until setExcludeNotSHSC is called.
     */
    private int excludeNotSHSC;
    private List<Stock> stocks;

    public StocksStream(String keyword, int from, int size, String[] markets, int[] types) {
        this.keyword = keyword;
        this.from = from;
        this.size = size;
        // A null array stays null, while an empty array becomes an empty string.
        this.markets = markets == null ? null : TextUtils.join(",", markets);
        if (types == null) {
            this.types = null;
        } else {
            // The types are ints, so they are joined by hand, with a comma before every element
            // except the first. For example, {1, 3, 6} becomes "1,3,6", and an empty array gives
            // an empty string.
            StringBuilder joined = new StringBuilder();
            for (int type : types) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(type);
            }
            this.types = joined.toString();
        }
    }

    /** 1 leaves out the Shanghai/Shenzhen stocks outside Stock Connect. */
    public void setExcludeNotSHSC(int excludeNotSHSC) {
        this.excludeNotSHSC = excludeNotSHSC;
    }

    @Override
    public Completable load(QuoteApi api) {
        return api.search(keyword, from, size, markets, types, excludeNotSHSC).doOnSuccess(response -> {
            QuoteListResponse<Stock> data = accept(response);
            // Null from accept leaves stocks null. Otherwise stocks holds the response's list as
            // is.
            stocks = data == null ? null : data.list;
        }).ignoreElement();
    }

    public String getKeyword() {
        return keyword;
    }

    public List<Stock> getStocks() {
        return stocks;
    }
}
