package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

/** The fiscal quarter of a stock's newest report: "1", "2" (interim), "3" or "4" (annual). */
@Keep
public class FinanceLatestQuarterResponse {
    private String fiscal_quarter;

    public String getFiscal_quarter() {
        return fiscal_quarter;
    }
}
