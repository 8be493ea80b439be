/*
 * Holds the account summary that TradeLoader.getAssets returns. It has the currency, a TotalData
 * of totals, the asset kinds, and one HoldAssetRespVO per account card with its holdings and its
 * today's, condition and smart orders. Amounts stay strings as the server sends them. No class has
 * setters, so fields are filled only by deserialization, and any object or list field may be null.
 * @Keep stops shrinking from renaming or removing these classes and fields, so their names keep
 * matching the server's keys.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The account summary: totals and the assets by kind, in one currency.
 */
@Keep
public class AssetsResponse {
    /**
     * This is the currency in which the summary is stated, as requested of getAssets.
     */
    private String currency;
    private TotalData totalData;
    private List<AssetKindDetail> assetKindDetailList;
    private List<HoldAssetRespVO> holdAssetRespVOS;

    public String getCurrency() {
        return currency;
    }

    public TotalData getTotalData() {
        return totalData;
    }

    public List<AssetKindDetail> getAssetKindDetailList() {
        return assetKindDetailList;
    }

    public List<HoldAssetRespVO> getHoldAssetRespVOS() {
        return holdAssetRespVOS;
    }

    /**
     * These are whole-account figures as raw strings; a caller must parse them and handle null or
     * malformed text.
     */
    @Keep
    public static class TotalData {
        private String totalAssetLocal;
        private String cashBalance;
        private String totalStockMarketValueLocal;
        private String marginValueLocal;
        private String marginValue;
        private String creditAmount;
        private String purchasePower;

        public String getTotalAssetLocal() {
            return totalAssetLocal;
        }

        public String getCashBalance() {
            return cashBalance;
        }

        public String getTotalStockMarketValueLocal() {
            return totalStockMarketValueLocal;
        }

        public String getMarginValueLocal() {
            return marginValueLocal;
        }

        public String getMarginValue() {
            return marginValue;
        }

        public String getCreditAmount() {
            return creditAmount;
        }

        public String getPurchasePower() {
            return purchasePower;
        }
    }

    /**
     * Describes one kind of asset, with its value and percent as raw strings.
     */
    @Keep
    public static class AssetKindDetail {
        private String assetKind;
        private String currency;
        private String assetLocal;
        private String assetPercentLocal;

        public String getAssetKind() {
            return assetKind;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAssetLocal() {
            return assetLocal;
        }

        public String getAssetPercentLocal() {
            return assetPercentLocal;
        }
    }

    /** One account card of the summary: its assets, holdings and orders. */
    @Keep
    public static class HoldAssetRespVO {
        /**
         * Because this field is an int, a card whose key is missing reads as 0 rather than null.
         */
        private int appCardType;
        private String currency;
        private String assetLocal;
        private String totalHoldingBalanceLocal;
        private String totalTodayProfitLocal;
        private List<HoldInfo> holdInfos;
        private List<TodayOrder> todayOrders;
        /**
         * Condition and smart orders reuse the beans of ConditionOrderResponse and
         * SmartOrderResponse.
         */
        private List<ConditionOrderResponse.ConditionOrderBean> conditionOrders;
        private List<SmartOrderResponse.SmartOrderBean> smartOrders;

        public int getAppCardType() {
            return appCardType;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAssetLocal() {
            return assetLocal;
        }

        public String getTotalHoldingBalanceLocal() {
            return totalHoldingBalanceLocal;
        }

        public String getTotalTodayProfitLocal() {
            return totalTodayProfitLocal;
        }

        public List<HoldInfo> getHoldInfos() {
            return holdInfos;
        }

        public List<TodayOrder> getTodayOrders() {
            return todayOrders;
        }

        public List<ConditionOrderResponse.ConditionOrderBean> getConditionOrders() {
            return conditionOrders;
        }

        public List<SmartOrderResponse.SmartOrderBean> getSmartOrders() {
            return smartOrders;
        }
    }

    /** An order placed today. */
    @Keep
    public static class TodayOrder {
        private String stockCode;
        private String stockName;
        /**
         * Like appCardType, this is an int, so a missing side reads as 0.
         */
        private int entrustSide;
        private String entrustPrice;
        private String entrustQty;
        /**
         * status has no getter and is read only through isActive. A missing status is 0, which
         * counts as not active.
         */
        private int status;
        private String statusName;

        public String getStockCode() {
            return stockCode;
        }

        public String getStockName() {
            return stockName;
        }

        public int getEntrustSide() {
            return entrustSide;
        }

        public String getEntrustPrice() {
            return entrustPrice;
        }

        public String getEntrustQty() {
            return entrustQty;
        }

        public String getStatusName() {
            return statusName;
        }

        /** Still working at the exchange: pending (2) or partly filled (3). */
        public boolean isActive() {
            // For example, status 3 is active, while 0 and 4 are not.
            return status == 2 || status == 3;
        }
    }
}
