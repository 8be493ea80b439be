package com.fentalor.stock.module.quote.monitor.api.request;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of signals: market type (0 hk, 1 us, 2 hs, 3 optional and held), page type, page
 * size, the cursor (seqNum and unixTime of the last row shown, 0 and 0 for the newest page), the
 * industry code and the optional-stock ids.
 */
@Keep
public class SignalListRequestBody {
    private int marketType;
    private int pageType;
    private int pageSize;
    private long splitNumber;
    private long unixTime;
    private String industry;
    private List optStockIds;

    public SignalListRequestBody(int marketType, int pageType, int pageSize, long splitNumber, long unixTime,
                                 String industry, List optStockIds) {
        this.marketType = marketType;
        this.pageType = pageType;
        this.pageSize = pageSize;
        this.splitNumber = splitNumber;
        this.unixTime = unixTime;
        this.industry = industry;
        this.optStockIds = optStockIds;
    }
}
