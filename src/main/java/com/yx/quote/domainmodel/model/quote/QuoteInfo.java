package com.yx.quote.domainmodel.model.quote;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/**
 * One security's quote as the quote server sends it.
 */
public class QuoteInfo {
    @SerializedName("stock")
    private Stock stock;
    @SerializedName("quote_data")
    private QuoteData quote_data;

    public Stock getStock() {
        return stock;
    }

    public QuoteData getQuote_data() {
        return quote_data;
    }
}
