/*
 * Deprecated Gson model for a symbol's order-book history, where each entry in list pairs a
 * timestamp with the bought and sold price levels at that moment. Gson fills the private
 * m-prefixed fields by reflection from the SerializedName keys, and callers read them through the
 * getters, while the setters only overwrite the stored values. Unlike KLineResponse, prices arrive
 * here as plain doubles and get no priceBase scaling.
 */
package com.yx.quote.conduct.http.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
@Keep
public class KlineOrderResponse {
    /**
     * list : [{"bought":[{"price":1157.1,"volume":764},{"price":1157.0,"volume":8676},{"price":1156.0,"volume":15677},{"price":1155.9,"volume":27319},{"price":1155.8,"volume":1838}],"latestTime":1527410400,"sold":[{"price":1158.0,"volume":15220},{"price":1158.1,"volume":18711},{"price":1158.3,"volume":10506},{"price":1158.4,"volume":6134},{"price":1158.5,"volume":3787}]},{"bought":[{"price":1165},{"price":1164.2,"volume":483},{"price":1164.1,"volume":973},{"price":1163.9,"volume":634},{"price":1163.8,"volume":1118}],"latestTime":1527324000,"sold":[{"price":1165},{"price":1166.8,"volume":605},{"price":1167,"volume":793},{"price":1167.3,"volume":247},{"price":1167.5,"volume":638}]},{"bought":[{"price":1169.5,"volume":1380},{"price":1169.4,"volume":440},{"price":1169.3,"volume":350},{"price":1169.2,"volume":595},{"price":1169.1,"volume":400}],"latestTime":1527237600,"sold":[{"price":1170.5,"volume":489},{"price":1170.6,"volume":715},{"price":1170.9,"volume":466},{"price":1171.1,"volume":1200},{"price":1171.6,"volume":500}]},{"bought":[{"price":1168.3,"volume":319},{"price":1168.2,"volume":680},{"price":1168.1,"volume":729},{"price":1167.9,"volume":545},{"price":1167.8,"volume":1020}],"latestTime":1527151200,"sold":[{"price":1168.4,"volume":108},{"price":1168.6,"volume":436},{"price":1168.8,"volume":362},{"price":1169,"volume":713},{"price":1169.3,"volume":797}]},{"bought":[{"price":1163},{"price":1162.9,"volume":1039},{"price":1162.8,"volume":2501},{"price":1162.7,"volume":627},{"price":1162.6,"volume":2024}],"latestTime":1527106800,"sold":[{"price":1163.6,"volume":481},{"price":1163.7,"volume":127},{"price":1163.8,"volume":495},{"price":1163.9,"volume":410},{"price":1164,"volume":120}]}]
     * symbol : AAPL
     * market : USA
     * beginDate : 1527082800
     * EndDate : 1527082800
     */

    @SerializedName("symbol")
    private String mSymbol;
    @SerializedName("market")
    private String mMarket;
    @SerializedName("beginDate")
    private long mBeginDate;
    /**
     * Gson matches keys case-sensitively, so the payload must send EndDate with a capital E for
     * this field to be filled; otherwise it stays 0.
     */
    @SerializedName("EndDate")
    private long mEndDate;
    /**
     * Stays null when the payload has no list key.
     */
    @SerializedName("list")
    private List<ListBean> mListBeans;

    public long getBeginDate() {
        return mBeginDate;
    }

    public long getEndDate() {
        return mEndDate;
    }

    /**
     * Returns the stored reference rather than a copy, so a caller's changes to the list show up
     * in this object.
     */
    public List<ListBean> getListBeans() {
        return mListBeans;
    }

    public String getMarket() {
        return mMarket;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setBeginDate(long beginDate) {
        mBeginDate = beginDate;
    }

    public void setEndDate(long endDate) {
        mEndDate = endDate;
    }

    public void setListBeans(List<ListBean> listBeans) {
        mListBeans = listBeans;
    }

    public void setMarket(String market) {
        mMarket = market;
    }

    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

    /**
     * One snapshot in time; in the sample payload above, the bought levels fall in price and the
     * sold levels rise, with five of each.
     */
    @Keep
    public static class ListBean {
        /**
         * bought : [{"price":1157.1,"volume":764},{"price":1157.0,"volume":8676},{"price":1156.0,"volume":15677},{"price":1155.9,"volume":27319},{"price":1155.8,"volume":1838}]
         * latestTime : 1527410400
         * sold : [{"price":1158.0,"volume":15220},{"price":1158.1,"volume":18711},{"price":1158.3,"volume":10506},{"price":1158.4,"volume":6134},{"price":1158.5,"volume":3787}]
         */

        @SerializedName("bought")
        private List<OrderBean> mBoughtBeans;
        /**
         * Numeric timestamp taken straight from the JSON with no unit conversion.
         */
        @SerializedName("latestTime")
        private long mLatestTime;
        @SerializedName("sold")
        private List<OrderBean> mSoldBeans;

        /**
         * Like getSoldBeans, returns the stored list itself, or null when its key was absent.
         */
        public List<OrderBean> getBoughtBeans() {
            return mBoughtBeans;
        }

        public long getLatestTime() {
            return mLatestTime;
        }

        public List<OrderBean> getSoldBeans() {
            return mSoldBeans;
        }

        public void setBoughtBeans(List<OrderBean> boughtBeans) {
            mBoughtBeans = boughtBeans;
        }

        public void setLatestTime(long latestTime) {
            mLatestTime = latestTime;
        }

        public void setSoldBeans(List<OrderBean> soldBeans) {
            mSoldBeans = soldBeans;
        }

        /**
         * A single price level. When a level's JSON has no volume key, as in some sample entries,
         * volume keeps the primitive default of 0.
         */
        @Keep
        public static class OrderBean {
            /**
             * price : 1157.1
             * volume : 764
             */

            @SerializedName("price")
            private double mPrice;
            @SerializedName("volume")
            private long mVolume;

            public double getPrice() {
                return mPrice;
            }

            public long getVolume() {
                return mVolume;
            }

            public void setPrice(double price) {
                mPrice = price;
            }

            public void setVolume(long volume) {
                mVolume = volume;
            }
        }
    }
}
