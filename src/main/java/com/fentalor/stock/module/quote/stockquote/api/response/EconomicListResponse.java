/*
 * Holds the brokers' holdings in one stock together with the list's update time, filled by Gson
 * through the serialized names. Each Economic can also be written to and read back from a Parcel,
 * with its four fields in one fixed order, so it can be passed between Android components in a
 * Bundle or Intent.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The brokers holding an HK stock on the latest day (CCASS), ranked by the day's change (buy/sell)
 * or by their share of the issued shares (percent); the update time is yyyyMMddHHmmssSSS.
 */
@Keep
public class EconomicListResponse {
    /**
     * Stays null when the response has no list key, so callers must check it before iterating.
     */
    private List<Economic> list;
    @SerializedName("update_time")
    private long updateTime;

    public List<Economic> getList() {
        return list;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** One broker's holding: shares, percent of the issued shares and the day's change. */
    @Keep
    public static class Economic implements Parcelable {
        @SerializedName("broker_code")
        private String brokerCode;
        @SerializedName("hold_volume")
        private long holdVolume;
        @SerializedName("hold_ratio")
        private double holdRatio;
        @SerializedName("change_volume")
        private long changeVolume;

        public String getBrokerCode() {
            return brokerCode;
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

        /**
         * Returns 0 because an Economic holds only a string and numbers, with no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(brokerCode);
            dest.writeLong(holdVolume);
            dest.writeDouble(holdRatio);
            dest.writeLong(changeVolume);
        }

        /**
         * Rebuilds an Economic through its implicit no-argument constructor and fills the private
         * fields directly, reading them in the order writeToParcel wrote them.
         */
        public static final Creator<Economic> CREATOR = new Creator<Economic>() {
            @Override
            public Economic createFromParcel(Parcel in) {
                Economic economic = new Economic();
                economic.brokerCode = in.readString();
                economic.holdVolume = in.readLong();
                economic.holdRatio = in.readDouble();
                economic.changeVolume = in.readLong();
                return economic;
            }

            @Override
            public Economic[] newArray(int size) {
                return new Economic[size];
            }
        };
    }
}
