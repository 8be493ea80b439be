package com.yx.quote.domainmodel.stream.bean;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * One rank: the request (market, plate code, sort, window) and, once answered, the window's
 * quotes with the plate's total count. sortDirection 1 is descending, 0 ascending.
 */
public class RankInfo {
    @SerializedName("market")
    private String market;
    @SerializedName("code")
    private String code;
    @SerializedName("sortType")
    private int sortType;
    @SerializedName("sortDirection")
    private int sortDirection;
    @SerializedName("from")
    private int from;
    @SerializedName("count")
    private int count;
    @SerializedName("total")
    private int total;
    @SerializedName("list")
    private List<QuoteInfo> datas;

    /**
     * extra (always 0 at the callers) and level (the quote permission) change nothing: the
     * quote server has one level.
     */
    public RankInfo(String market, String code, int sortType, int sortDirection, int from, int count, int extra, int level) {
        this.market = market;
        this.code = code;
        this.sortType = sortType;
        this.sortDirection = sortDirection;
        this.from = from;
        this.count = count;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public int getSortType() {
        return sortType;
    }

    public int getSortDirection() {
        return sortDirection;
    }

    public int getFrom() {
        return from;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public List<QuoteInfo> getDatas() {
        return datas;
    }

    public QuoteInfo getQuoteInfo(int index) {
        return datas.get(index);
    }
}
