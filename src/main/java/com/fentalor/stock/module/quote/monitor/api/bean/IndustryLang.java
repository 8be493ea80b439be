package com.fentalor.stock.module.quote.monitor.api.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The industries of the three markets in one language, each market with its list version.
 */
@Keep
public class IndustryLang {
    private MarketIndustries hs;
    private MarketIndustries hk;
    private MarketIndustries us;

    public MarketIndustries getHs() {
        return hs;
    }

    public void setHs(MarketIndustries hs) {
        this.hs = hs;
    }

    public MarketIndustries getHk() {
        return hk;
    }

    public void setHk(MarketIndustries hk) {
        this.hk = hk;
    }

    public MarketIndustries getUs() {
        return us;
    }

    public void setUs(MarketIndustries us) {
        this.us = us;
    }

    /** The industries of "hs", "hk" or "us"; null for any other market. */
    public List<Industry> getIndustriesByMarket(String market) {
        MarketIndustries industries = "hs".equals(market) ? hs : "hk".equals(market) ? hk : "us".equals(market) ? us : null;
        return industries == null ? null : industries.getList();
    }

    @Keep
    public static class MarketIndustries {
        private int version;
        private List<Industry> list;

        public int getVersion() {
            return version;
        }

        public List<Industry> getList() {
            return list;
        }
    }
}
