/*
 * Gson model of a stock's depth. The position_list array becomes a list of levels, each pairing a
 * bid price and size with an ask price and size. Sizes are whole numbers here, unlike in the
 * crypto book.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The order book: one item per level, best first, each with a bid and an ask.
 */
public class PositionQuoteData {
    /**
     * Null when the key is absent. An empty array gives an empty list.
     */
    @SerializedName("position_list")
    private List<PositionItem> position_list;

    public List<PositionItem> getPosition_list() {
        return position_list;
    }

    public static class PositionItem {
        @SerializedName("bid_price")
        private double bid_price;
        @SerializedName("bid_size")
        private long bid_size;
        @SerializedName("ask_price")
        private double ask_price;
        @SerializedName("ask_size")
        private long ask_size;

        public double getBid_price() {
            return bid_price;
        }

        public long getBid_size() {
            return bid_size;
        }

        public double getAsk_price() {
            return ask_price;
        }

        public long getAsk_size() {
            return ask_size;
        }
    }
}
