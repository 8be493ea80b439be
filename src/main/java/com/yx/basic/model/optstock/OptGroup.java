package com.yx.basic.model.optstock;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A watchlist group as the server keeps it: its id and stocks in their order.
 */
public class OptGroup {
    @SerializedName("id")
    private int id;
    @SerializedName("stocks")
    private List<Stock> stocks = new ArrayList<>();

    public int getId() {
        return id;
    }

    public List<Stock> getStocks() {
        return stocks;
    }
}
