package com.fentalor.stock.module.trade.views;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Helpers of the order form's inputs: the US iceberg choice, showing at most a floor of the
 * order's quantity at a time (none: the whole order shows).
 */
public class InputHelper {
    private TradeLimitState selected;

    /** The choices a new order starts from: the whole order shown. */
    public List<TradeLimitState> getOptions() {
        return Collections.singletonList(TradeLimitState.create(null));
    }

    public void setSelectedOption(TradeLimitState option) {
        selected = option;
    }

    /**
     * A limit the order is placed under, with the tip that explains it to the user.
     */
    public static class TradeLimitState {
        private final String tipText;
        private Double maxFloor;

        public TradeLimitState(String tipText) {
            this.tipText = tipText;
        }

        /** The iceberg limit of the largest quantity shown at a time; null for none. */
        public static TradeLimitState create(Double maxFloor) {
            TradeLimitState state = new TradeLimitState(maxFloor == null
                    ? ResUtils.getString(R.string.iceberg_off)
                    : ResUtils.formatString(R.string.iceberg_max_floor, BigDecimal.valueOf(maxFloor).stripTrailingZeros().toPlainString()));
            state.maxFloor = maxFloor;
            return state;
        }

        public String getTipText() {
            return tipText;
        }

        public Double getMaxFloor() {
            return maxFloor;
        }
    }
}
