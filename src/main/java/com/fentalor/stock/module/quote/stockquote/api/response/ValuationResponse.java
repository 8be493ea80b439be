package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A stock's valuation (PE, PB or PS) by day, newest first, with the mean of the series and the
 * band of one standard deviation around it; the update time is yyyyMMddHHmmssSSS.
 */
@Keep
public class ValuationResponse {
    @SerializedName("list")
    private List<ListBean> beanList;
    @SerializedName("update_time")
    private long updateTime;

    public List<ListBean> getBeanList() {
        return beanList;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Keep
    public static class ListBean {
        private int date;
        private double value;
        private double mean;
        @SerializedName("std_up")
        private double stdUp;
        @SerializedName("std_down")
        private double stdDown;

        public int getDate() {
            return date;
        }

        public double getValue() {
            return value;
        }

        public double getMean() {
            return mean;
        }

        public double getStdUp() {
            return stdUp;
        }

        public double getStdDown() {
            return stdDown;
        }
    }
}
