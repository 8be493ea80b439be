/*
 * Carries one signal row from the signal-list response and has only getters. Equality and hashing
 * use seqNum and unixTime alone. The same signal received again on a later poll therefore compares
 * equal, whatever its other fields hold.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

import androidx.annotation.Keep;

/**
 * One monitor signal of a stock. A signal is known by its sequence number and time (ms).
 */
@Keep
public class SignalNotification {
    private long seqNum;
    /**
     * Milliseconds since the epoch; the adapter builds a Date from it directly.
     */
    private long unixTime;
    private String market;
    private String code;
    private String name;
    private String signalName;
    private double price;
    /**
     * Percentage change: 1.5 is shown as "+1.50%".
     */
    private double roc;

    public long getSeqNum() {
        return seqNum;
    }

    public long getUnixTime() {
        return unixTime;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSignalName() {
        return signalName;
    }

    public double getPrice() {
        return price;
    }

    public double getRoc() {
        return roc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SignalNotification)) return false;
        SignalNotification that = (SignalNotification) o;
        return seqNum == that.seqNum && unixTime == that.unixTime;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal signals always hash alike.
        return Long.hashCode(seqNum) * 31 + Long.hashCode(unixTime);
    }
}
