/*
 * Holds one condition order's values as read from a response. ConditionOrderBean has only getters
 * and nothing in the class sets its fields, so it keeps the values it was filled with. Prices and
 * quantity are strings, so they reach a view exactly as sent, with no rounding or number
 * formatting.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/**
 * Condition orders: orders sent once a price condition is met.
 */
public class ConditionOrderResponse {

    /** A condition order waiting for its trigger. */
    @Keep
    public static class ConditionOrderBean {
        private String orderId;
        private String stockCode;
        private String stockName;
        private int entrustSide;
        private String triggerPrice;
        private String entrustPrice;
        private String entrustQty;
        private String statusName;

        public String getOrderId() {
            return orderId;
        }

        public String getStockCode() {
            return stockCode;
        }

        public String getStockName() {
            return stockName;
        }

        public int getEntrustSide() {
            return entrustSide;
        }

        public String getTriggerPrice() {
            return triggerPrice;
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
    }
}
