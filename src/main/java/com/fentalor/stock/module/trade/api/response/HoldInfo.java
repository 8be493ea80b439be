/*
 * Carries one holding's values for display. HoldRecordAdapter reads the name, symbol, price,
 * market value, quantity and profit getters, and it masks the amount values when they are hidden.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/**
 * One holding of an account card: quantities, prices and profits in the card's currency.
 */
@Keep
public class HoldInfo {
    private String symbol;
    private String stockMarket;
    private String symbolName;
    /**
     * The quantities are boxed Doubles and may be null; HoldRecordAdapter shows a null quantity as
     * "--" while amounts are visible.
     */
    private Double currentAmount;
    private Double enableAmount;
    private String lastPrice;
    private String costPrice;
    private String marketValue;
    private String absMarketValueLocal;
    private String holdingBalance;
    /**
     * HoldRecordAdapter appends "%" to this ratio itself and shows it even while amounts are
     * masked.
     */
    private String holdingBalanceRatio;
    private String todayProfitLocal;

    public String getSymbol() {
        return symbol;
    }

    public String getStockMarket() {
        return stockMarket;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public Double getCurrentAmount() {
        return currentAmount;
    }

    public Double getEnableAmount() {
        return enableAmount;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public String getAbsMarketValueLocal() {
        return absMarketValueLocal;
    }

    public String getHoldingBalance() {
        return holdingBalance;
    }

    public String getHoldingBalanceRatio() {
        return holdingBalanceRatio;
    }

    public String getTodayProfitLocal() {
        return todayProfitLocal;
    }
}
