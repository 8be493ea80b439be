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
    /**
     * The figures that ranks also sort by: net inflow (amount times roc), changes in percent over 20, 5 and 60 days
     * and 5 minutes, volume ratio (to the mean of 5 days), average price, the last step's volume, 52-week high, low.
     */
    @SerializedName("netInflow")
    private double netInflow;
    @SerializedName("change20Day")
    private double change20Day;
    @SerializedName("volumeRatio")
    private double volumeRatio;
    @SerializedName("avgPrice")
    private double avgPrice;
    @SerializedName("lastVolume")
    private long lastVolume;
    @SerializedName("change5Day")
    private double change5Day;
    @SerializedName("high52Week")
    private double high52Week;
    @SerializedName("change60Day")
    private double change60Day;
    @SerializedName("low52Week")
    private double low52Week;
    @SerializedName("change5Min")
    private double change5Min;
    /**
     * A newly listed stock's figures: its change on the first day, day of listing (yyyyMMdd), change since listing
     * from the issue price, one-lot win rate and grey-market change in percent, issue price and winning lots.
     */
    @SerializedName("firstDayRoc")
    private double firstDayRoc;
    @SerializedName("listDate")
    private long listDate;
    @SerializedName("totalRoc")
    private double totalRoc;
    @SerializedName("winningRate")
    private double winningRate;
    @SerializedName("issuePrice")
    private double issuePrice;
    @SerializedName("winningLots")
    private long winningLots;
    @SerializedName("greyRoc")
    private double greyRoc;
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

    public double getNetInflow() {
        return netInflow;
    }

    public double getChange20Day() {
        return change20Day;
    }

    public double getVolumeRatio() {
        return volumeRatio;
    }

    public double getAvgPrice() {
        return avgPrice;
    }

    public long getLastVolume() {
        return lastVolume;
    }

    public double getChange5Day() {
        return change5Day;
    }

    public double getHigh52Week() {
        return high52Week;
    }

    public double getChange60Day() {
        return change60Day;
    }

    public double getLow52Week() {
        return low52Week;
    }

    public double getChange5Min() {
        return change5Min;
    }

    public double getFirstDayRoc() {
        return firstDayRoc;
    }

    public long getListDate() {
        return listDate;
    }

    public double getTotalRoc() {
        return totalRoc;
    }

    public double getWinningRate() {
        return winningRate;
    }

    public double getIssuePrice() {
        return issuePrice;
    }

    public long getWinningLots() {
        return winningLots;
    }

    public double getGreyRoc() {
        return greyRoc;
    }

    /** The plate figures when this quote is a plate's, else null. */
    public StockData getWarrantData() {
        return warrantData;
    }

    public SectorData getSectorData() {
        return sectorData;
    }
}
