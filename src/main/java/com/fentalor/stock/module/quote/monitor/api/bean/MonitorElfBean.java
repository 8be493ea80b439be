package com.fentalor.stock.module.quote.monitor.api.bean;

/**
 * The monitor selection shared by the pages of one screen: a stock symbol and a sub-tab title.
 */
public class MonitorElfBean {
    private String symbol;
    private String tabName;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
