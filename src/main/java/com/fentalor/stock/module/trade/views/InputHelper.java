package com.fentalor.stock.module.trade.views;

/**
 * Helpers of the order form's inputs.
 */
public class InputHelper {

    /**
     * A limit the order is placed under, with the tip that explains it to the user.
     */
    public static class TradeLimitState {
        private final String tipText;

        public TradeLimitState(String tipText) {
            this.tipText = tipText;
        }

        public String getTipText() {
            return tipText;
        }
    }
}
