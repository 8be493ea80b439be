/*
 * A read-only Gson model of a single option contract in a chain. Each field maps to the JSON key
 * of the same name, and the class has only getters, so its values come from deserialization alone.
 * A key missing from the response leaves its field at the Java default: 0 for numbers, false for
 * caFlag and null for strings. Such a default cannot be told apart from a real zero.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/**
 * One option of a chain: its id, strike and quote (prices in dollars, roc and implied volatility
 * in percent, sizes and open interest in contracts).
 */
public class OptionChainData {
    /**
     * market, code and name are the only reference fields, so only they can be null after parsing.
     */
    @SerializedName("market")
    private String market;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("strikePrice")
    private double strikePrice;
    /** The contract was adjusted for a corporate action. */
    @SerializedName("caFlag")
    private boolean caFlag;
    @SerializedName("now")
    private double now;
    @SerializedName("change")
    private double change;
    @SerializedName("roc")
    private double roc;
    @SerializedName("bidPrice")
    private double bidPrice;
    /**
     * Sizes, volume and open interest are longs, so Gson rejects a fractional number for them
     * rather than rounding it.
     */
    @SerializedName("bidSize")
    private long bidSize;
    @SerializedName("askPrice")
    private double askPrice;
    @SerializedName("askSize")
    private long askSize;
    @SerializedName("volume")
    private long volume;
    @SerializedName("amount")
    private double amount;
    @SerializedName("openInterest")
    private long openInterest;
    /**
     * The class applies no scaling or conversion to any figure.
     */
    @SerializedName("impliedVolatility")
    private double impliedVolatility;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public boolean isCaFlag() {
        return caFlag;
    }

    public double getNow() {
        return now;
    }

    public double getChange() {
        return change;
    }

    public double getRoc() {
        return roc;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public long getBidSize() {
        return bidSize;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public long getAskSize() {
        return askSize;
    }

    public long getVolume() {
        return volume;
    }

    public double getAmount() {
        return amount;
    }

    public long getOpenInterest() {
        return openInterest;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }
}
