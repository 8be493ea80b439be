package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the shares of an HK stock held through the southbound Stock Connect, by day, newest
 * first: the shares held, their share of the issued shares and the day's close.
 */
@Keep
public class GGTHoldRatioResponse extends PagedResponse<GGTHoldRatioResponse.ListBean> {
    @Keep
    public static class ListBean {
        private int date;
        @SerializedName("hold_volume")
        private long holdVolume;
        @SerializedName("hold_ratio")
        private double holdRatio;
        private double close;

        public int getDate() {
            return date;
        }

        public long getHoldVolume() {
            return holdVolume;
        }

        public double getHoldRatio() {
            return holdRatio;
        }

        public double getClose() {
            return close;
        }
    }
}
