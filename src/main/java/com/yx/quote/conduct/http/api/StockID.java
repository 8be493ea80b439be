package com.yx.quote.conduct.http.api;

import com.yx.quote.domainmodel.model.secu.SecuID;

/**
 * A security named in a quote request.
 */
public class StockID {
    public final String market;
    public final String symbol;

    public StockID(SecuID secuID) {
        market = secuID.getMarket();
        symbol = secuID.getCode();
    }

    /** The id the quote server reads, market + code. */
    public String getId() {
        return market + symbol;
    }
}
