package com.fentalor.stock.module.trade.api.response;

/**
 * A stock's trade settings (TradeOrderListener.onStockInfoLoaded).
 */
public class StockTradeInfo {
    private Double leverageRatio;
    private Boolean supportAllowFractionalShares;
    private Boolean supportNightSession;
    private double tradingUnit;
    private int currency;
    private int marketStatus;
    private int multiplier;

    public Double getLeverageRatio() {
        return leverageRatio;
    }

    public boolean isSupportAllowFractionalShares() {
        return Boolean.TRUE.equals(supportAllowFractionalShares);
    }

    public boolean getSupportNightSession() {
        return Boolean.TRUE.equals(supportNightSession);
    }

    /** The shares of one lot. */
    public double getTradingUnit() {
        return tradingUnit;
    }

    /** The currency the stock trades in: 1 HKD, 2 USD, 3 CNY. */
    public int getCurrency() {
        return currency;
    }

    /** The market's state now: 2 to 6 trading, 31 closed, 32 halted. */
    public int getMarketStatus() {
        return marketStatus;
    }

    /** The shares one contract stands for (1 for a stock). */
    public int getMultiplier() {
        return multiplier;
    }
}
