package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a stock's daily short selling, newest day first. HK rows carry the short volume,
 * its amount and its share of the day's volume; US rows also the day's whole volume.
 */
@Keep
public class SellingRatioResponse extends PagedResponse<SellingRatioResponse.ListBean> {
    @Keep
    public static class ListBean {
        /** The trade day, yyyyMMdd. */
        private int date;
        @SerializedName("short_volume")
        private long shortVolume;
        @SerializedName("short_amount")
        private double shortAmount;
        /** The short volume in percent of the day's volume. */
        @SerializedName("short_ratio")
        private double shortRatio;
        private long volume;

        public int getDate() {
            return date;
        }

        public long getShortVolume() {
            return shortVolume;
        }

        public double getShortAmount() {
            return shortAmount;
        }

        public double getShortRatio() {
            return shortRatio;
        }

        public long getVolume() {
            return volume;
        }
    }
}
