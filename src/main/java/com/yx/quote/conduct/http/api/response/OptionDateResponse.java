/*
 * Gson target for the option-dates answer: a list of maturity entries, each holding its date,
 * period type and days remaining, read through getters.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The maturity dates of an underlying's options, nearest first.
 */
public class OptionDateResponse {
    /**
     * Null when the JSON has no list field, so callers must check it before iterating.
     */
    @SerializedName("list")
    public List<OptionDateBean> list;

    public List<OptionDateBean> getList() {
        return list;
    }

    public static class OptionDateBean {
        /** The day (UTC midnight, ms). */
        @SerializedName("maturityDate")
        private long maturityDate;
        /** 1 weekly, 2 standard, 0 both. */
        @SerializedName("maturityPeriodType")
        private int maturityPeriodType;
        /** Days left. */
        @SerializedName("remainingTime")
        private long remainingTime;

        public long getMaturityDate() {
            return maturityDate;
        }

        public void setMaturityDate(long maturityDate) {
            this.maturityDate = maturityDate;
        }

        public int getMaturityPeriodType() {
            return maturityPeriodType;
        }

        public void setMaturityPeriodType(int maturityPeriodType) {
            this.maturityPeriodType = maturityPeriodType;
        }

        public long getRemainingTime() {
            return remainingTime;
        }

        public void setRemainingTime(long remainingTime) {
            this.remainingTime = remainingTime;
        }
    }
}
