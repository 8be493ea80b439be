package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.quote.data.secu.StockData;

import com.google.gson.annotations.SerializedName;

/**
 * The price snapshot of one security. roc is the change in percent of the previous close.
 */
public class QuoteData {
    @SerializedName("latestTime")
    private long latestTime;
    @SerializedName("now")
    private double now;
    @SerializedName("pclose")
    private double pclose;
    @SerializedName("close")
    private double close;
    @SerializedName("open")
    private double open;
    @SerializedName("high")
    private double high;
    @SerializedName("low")
    private double low;
    @SerializedName("change")
    private double change;
    @SerializedName("roc")
    private double roc;
    @SerializedName("volume")
    private long volume;
    @SerializedName("amount")
    private double amount;
    @SerializedName("sector_data")
    private SectorData sectorData;
    /** A warrant's or CBBC's figures, with its underlying's quote. */
    private StockData warrantData;

    public double getNow() {
        return now;
    }

    public double getPclose() {
        return pclose;
    }

    public double getClose() {
        return close;
    }

    public double getChange() {
        return change;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public long getVolume() {
        return volume;
    }

    public double getAmount() {
        return amount;
    }

    public double getRoc() {
        return roc;
    }

    /** The plate figures when this quote is a plate's, else null. */
    public StockData getWarrantData() {
        return warrantData;
    }

    public SectorData getSectorData() {
        return sectorData;
    }
}
