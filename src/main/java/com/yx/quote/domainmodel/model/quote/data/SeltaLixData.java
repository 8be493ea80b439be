package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a security's intraday time-share line: time (ms), price and the volume traded
 * since the point before.
 */
public class SeltaLixData {
    @SerializedName("time")
    private long time;
    @SerializedName("price")
    private double price;
    @SerializedName("volume")
    private long volume;

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }
}
