package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * How the southbound holding of an HK stock changed over the last days (1, 5, 20, ...): in shares,
 * in points of the issued shares, and the value of the change at the latest price.
 */
@Keep
public class GGTHoldChangeResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    @Keep
    public static class ListBean {
        private int days;
        @SerializedName("change_volume")
        private long changeVolume;
        @SerializedName("change_ratio")
        private double changeRatio;
        @SerializedName("change_amount")
        private double changeAmount;

        public int getDays() {
            return days;
        }

        public long getChangeVolume() {
            return changeVolume;
        }

        public double getChangeRatio() {
            return changeRatio;
        }

        public double getChangeAmount() {
            return changeAmount;
        }
    }
}
