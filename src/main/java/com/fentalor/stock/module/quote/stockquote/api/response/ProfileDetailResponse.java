/*
 * Holds three lists about a company's capital actions, each read by Gson under its own snake_case
 * key. Dates and descriptions arrive as strings and are kept as sent; only buyback shares and
 * amount are numbers. Each list stays null when its key is missing.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A company's dividends, share buybacks and share splits or consolidations, newest first.
 */
public class ProfileDetailResponse {
    /**
     * Null, not empty, when the server omits dividend_beans, like the two lists below.
     */
    @SerializedName("dividend_beans")
    private List<DividendBean> dividendBeans;
    @SerializedName("buyback_beans")
    private List<BuybackBean> buybackBeans;
    @SerializedName("split_share_beans")
    private List<SplitShareBean> splitShareBeans;

    public List<DividendBean> getDividendBeans() {
        return dividendBeans;
    }

    public List<BuybackBean> getBuybackBeans() {
        return buybackBeans;
    }

    public List<SplitShareBean> getSplitShareBeans() {
        return splitShareBeans;
    }

    /**
     * Every field is a string from the server, with no date parsing here.
     */
    public static class DividendBean {
        @SerializedName("announce_date")
        private String announceDate;
        /**
         * The dividend plan as one text, for showing as it is.
         */
        @SerializedName("plan")
        private String plan;
        @SerializedName("ex_date")
        private String exDate;

        public String getAnnounceDate() {
            return announceDate;
        }

        public String getPlan() {
            return plan;
        }

        public String getExDate() {
            return exDate;
        }
    }

    /**
     * Holds a buyback's shares as a whole number and its amount as a decimal, with the amount's
     * currency alongside.
     */
    public static class BuybackBean {
        @SerializedName("date")
        private String date;
        @SerializedName("shares")
        private long shares;
        @SerializedName("amount")
        private double amount;
        /**
         * A string code here, unlike the int currType of the finance beans, so CurrencyTypeUtil
         * does not apply to it.
         */
        @SerializedName("currency_type")
        private String currencyType;
        /**
         * A readable name for the currency, ready to show next to the amount.
         */
        @SerializedName("currency_type_desc")
        private String currencyTypeDesc;

        public String getDate() {
            return date;
        }

        public long getShares() {
            return shares;
        }

        public double getAmount() {
            return amount;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public String getCurrencyTypeDesc() {
            return currencyTypeDesc;
        }
    }

    /**
     * Describes a split or consolidation by its text ratio and two date strings.
     */
    public static class SplitShareBean {
        /** For example "1 into 5". */
        @SerializedName("ratio")
        private String ratio;
        @SerializedName("announce_date")
        private String announceDate;
        @SerializedName("effective_date")
        private String effectiveDate;

        public String getRatio() {
            return ratio;
        }

        public String getAnnounceDate() {
            return announceDate;
        }

        public String getEffectiveDate() {
            return effectiveDate;
        }
    }
}
