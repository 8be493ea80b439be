/*
 * Counts a rank's quotes by the sign of their change rate and stamps the counts with the device's
 * clock time. update replaces all three counts at once from one rank, and the getters report the
 * last update's values.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How many stocks of the last whole-market rank rose, stayed flat and fell, with the time of
 * that rank.
 */
public class MarketOverview {
    private final String market;
    private int riseCount;
    private int flatCount;
    private int fallCount;
    private String time = "";

    public MarketOverview(String market) {
        this.market = market;
    }

    public void update(RankInfo rankInfo) {
        int rise = 0;
        int flat = 0;
        int fall = 0;
        for (QuoteInfo quoteInfo : rankInfo.getDatas()) {
            // A quote without quote data counts as flat.
            double roc = quoteInfo.getQuote_data() == null ? 0 : quoteInfo.getQuote_data().getRoc();
            if (roc > 0) {
                rise++;
            } else if (roc < 0) {
                fall++;
            } else {
                flat++;
            }
        }
        riseCount = rise;
        flatCount = flat;
        fallCount = fall;
        // The time is when update ran on this device, not a time carried by the rank.
        time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public String getRiseCount() {
        return String.valueOf(riseCount);
    }

    public String getFallCount() {
        return String.valueOf(fallCount);
    }

    public String getTime() {
        return time;
    }

    /** The rise, flat and fall counts, in that order. */
    public int[] getOverviewData() {
        return new int[]{riseCount, flatCount, fallCount};
    }
}
