package com.fentalor.stock.module.quote.stockquote.api.bean;

import androidx.annotation.Keep;

/**
 * One notice of a stock: its title and publish date (yyyyMMdd).
 */
@Keep
public class StockNotice {
    public String id;
    public String title;
    public String date;
}
