package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * One window of the warrant list: market, underlying (null for all), first row, row count, sort
 * and filter. The ranges of the filter are scaled by 10000.
 */
public class WarrantRequest {
    public String market;
    public String security_code;
    public int from;
    public int count;
    public int sort_direction;
    public int sort_type;
    public FilterBean filter;

    public static class FilterBean {
        public List<Integer> type;
        public List<Integer> issuer;
        public List<ConditionBean> to_expire_date;
        public int moneyness;
        public ConditionBean leverage_ratio;
        public ConditionBean premium;
        public ConditionBean outstanding_ratio;
        public ConditionBean strike_price;
        public ConditionBean exchange_ratio;
        public ConditionBean call_price;
        public ConditionBean implied_volatility;

        /** A range from low to up; an upper bound of 0 is none. */
        public static class ConditionBean {
            public long low;
            public long up;

            public ConditionBean(long low, long up) {
                this.low = low;
                this.up = up;
            }
        }
    }
}
