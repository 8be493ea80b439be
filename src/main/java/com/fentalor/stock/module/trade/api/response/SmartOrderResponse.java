package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/**
 * Smart orders: strategies (stop loss, take profit and the like) that place orders.
 */
public class SmartOrderResponse {

    /** A smart order waiting for its strategy to trigger. */
    @Keep
    public static class SmartOrderBean {
        private String id;
        private String stockCode;
        private String stockName;
        private String strategyName;
        private String triggerPrice;
        private String entrustQty;
        private String statusName;

        public String getId() {
            return id;
        }

        public String getStockCode() {
            return stockCode;
        }

        public String getStockName() {
            return stockName;
        }

        public String getStrategyName() {
            return strategyName;
        }

        public String getTriggerPrice() {
            return triggerPrice;
        }

        public String getEntrustQty() {
            return entrustQty;
        }

        public String getStatusName() {
            return statusName;
        }
    }
}
