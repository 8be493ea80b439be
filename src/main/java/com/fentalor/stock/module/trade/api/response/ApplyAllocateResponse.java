package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/**
 * A transfer the server has made between two of the user's fund accounts.
 */
@Keep
public class ApplyAllocateResponse {
    private String amount;
    private String currency;
    private String outAccountNo;
    private String inAccountNo;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOutAccountNo() {
        return outAccountNo;
    }

    public String getInAccountNo() {
        return inAccountNo;
    }
}
