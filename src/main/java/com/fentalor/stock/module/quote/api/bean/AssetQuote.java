package com.fentalor.stock.module.quote.api.bean;

/** An underlying of warrants or CBBCs with its quote: prices scaled by 10^priceBase, change in hundredths of a percent. */
public class AssetQuote {
    private String market;
    private String symbol;
    private String name;
    private int priceBase;
    private long latestPrice;
    private long pctchng;

    public String getMarket() {
        return market;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public int getPriceBase() {
        return priceBase;
    }

    public long getLatestPrice() {
        return latestPrice;
    }

    public long getPctchng() {
        return pctchng;
    }
}
