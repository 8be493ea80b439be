package com.yx.quote.domainmodel.model.quote;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.CryptosPositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/**
 * One security's quote as the quote server sends it.
 */
public class QuoteInfo {
    @SerializedName("stock")
    private Stock stock;
    @SerializedName("quote_data")
    private QuoteData quote_data;
    @SerializedName("position_quote")
    private PositionQuoteData position_quote;
    @SerializedName("simple_quote")
    private QuoteData simple_quote;
    @SerializedName("cryptos_quote_data")
    private QuoteData cryptos_quote_data;
    @SerializedName("cryptos_position_quote")
    private CryptosPositionQuoteData cryptos_position_quote;
    @SerializedName("broker_quote")
    private Object broker_quote;

    public Stock getStock() {
        return stock;
    }

    public QuoteData getQuote_data() {
        return quote_data;
    }

    /** The latest price, or null without a quote. */
    public Double lastPrice() {
        return quote_data == null ? null : quote_data.getNow();
    }

    public PositionQuoteData getPosition_quote() {
        return position_quote;
    }

    /**
     * The server sends the simple quote only in the hours it stands for the full one.
     */
    public boolean isSimpleQuoteHours() {
        return simple_quote != null;
    }

    public QuoteData getSimple_quote() {
        return simple_quote;
    }

    public QuoteData getCryptos_quote_data() {
        return cryptos_quote_data;
    }

    /** In simple-quote hours: before the session (no volume traded yet) rather than after it. */
    public boolean isSimplePreHours() {
        return simple_quote != null && (quote_data == null || quote_data.getVolume() == 0);
    }

    /** The HK brokers queue, sent to users with that quote level. */
    public Object getBroker_quote() {
        return broker_quote;
    }

    public CryptosPositionQuoteData getCryptos_position_quote() {
        return cryptos_position_quote;
    }
}
