/*
 * Wraps one page of a stock's notices that Gson reads from the list key.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.quote.stockquote.api.bean.StockNotice;

import java.util.List;

/** One page of a stock's notices. */
@Keep
public class StockNoticeResponse {
    /**
     * Null when the key is absent.
     */
    private List<StockNotice> list;

    public List<StockNotice> getList() {
        return list;
    }
}
