/*
 * Holds a crypto's order book as Gson fills it from the position_list key. Each level keeps the
 * bid and ask price and size twice: once as doubles and once as the server's preformatted strings.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A crypto's order book: levels with fractional sizes and the texts the server formats.
 */
public class CryptosPositionQuoteData {
    /**
     * Null when the response has no position_list key, and the getter returns this same list.
     */
    @SerializedName("position_list")
    private List<CryptosPositionItem> position_list;

    public List<CryptosPositionItem> getPosition_list() {
        return position_list;
    }

    public static class CryptosPositionItem {
        private double bid_price;
        private double bid_size;
        private double ask_price;
        private double ask_size;
        private String bid_price_str;
        private String bid_size_str;
        private String ask_price_str;
        private String ask_size_str;

        public double getBid_price() {
            return bid_price;
        }

        public double getBid_size() {
            return bid_size;
        }

        public double getAsk_price() {
            return ask_price;
        }

        public double getAsk_size() {
            return ask_size;
        }

        public String getBid_price_str() {
            return bid_price_str;
        }

        public String getBid_size_str() {
            return bid_size_str;
        }

        public String getAsk_price_str() {
            return ask_price_str;
        }

        public String getAsk_size_str() {
            return ask_size_str;
        }
    }
}
