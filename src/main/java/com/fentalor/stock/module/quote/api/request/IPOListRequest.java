package com.fentalor.stock.module.quote.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * The IPO list query: the account whose subscriptions mark the rows, and the list type
 * (0: open for subscription).
 */
public class IPOListRequest {
    @SerializedName("accountId")
    private final String accountId;
    @SerializedName("type")
    private final int type;

    public IPOListRequest(String accountId, int type) {
        this.accountId = accountId;
        this.type = type;
    }
}
