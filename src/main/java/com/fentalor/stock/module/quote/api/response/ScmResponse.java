/*
 * Holds the day's quota list as Gson reads it, with one Item per entry carrying its channel, daily
 * quota, net buy and balance.
 */
package com.fentalor.stock.module.quote.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Stock Connect quota of the day: one entry per connect channel ("sh", "sz"), amounts in yuan.
 */
public class ScmResponse {
    /**
     * Stays null when the response has no list key, so callers check it before iterating.
     */
    @SerializedName("list")
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        @SerializedName("market")
        private String market;
        /**
         * Primitive doubles, so a missing amount reads as 0.0 rather than as absent.
         */
        @SerializedName("dailyQuota")
        private double dailyQuota;
        @SerializedName("netBuy")
        private double netBuy;
        @SerializedName("balance")
        private double balance;

        public String getMarket() {
            return market;
        }

        public double getDailyQuota() {
            return dailyQuota;
        }

        public double getNetBuy() {
            return netBuy;
        }

        public double getBalance() {
            return balance;
        }
    }
}
