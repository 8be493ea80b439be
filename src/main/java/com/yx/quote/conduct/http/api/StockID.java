package com.yx.quote.conduct.http.api;

import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.List;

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

    /** The ids comma-joined, as the quote server reads a list. */
    public static String join(List<StockID> ids) {
        StringBuilder joined = new StringBuilder();
        for (StockID id : ids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(id.getId());
        }
        return joined.toString();
    }
}
