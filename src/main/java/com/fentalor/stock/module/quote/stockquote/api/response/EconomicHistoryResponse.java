package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.quote.api.response.PagedResponse;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a broker's holding of a stock by day, newest first, before the last_time asked for;
 * the update time is yyyyMMddHHmmssSSS.
 */
@Keep
public class EconomicHistoryResponse extends PagedResponse<EconomicHistoryResponse.HoldBean> {
    @SerializedName("update_time")
    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    @Keep
    public static class HoldBean {
        private int date;
        @SerializedName("hold_volume")
        private long holdVolume;
        /** The holding in percent of the issued shares. */
        @SerializedName("hold_ratio")
        private double holdRatio;
        @SerializedName("change_volume")
        private long changeVolume;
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

        public long getChangeVolume() {
            return changeVolume;
        }

        public double getClose() {
            return close;
        }
    }
}
