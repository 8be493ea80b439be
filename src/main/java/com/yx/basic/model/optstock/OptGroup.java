package com.yx.basic.model.optstock;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A watchlist group as the server keeps it: its id, name and stocks in their order.
 */
public class OptGroup {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("stocks")
    private List<Stock> stocks = new ArrayList<>();

    public OptGroup(int id, String name, List<Stock> stocks) {
        this.id = id;
        this.name = name;
        this.stocks = stocks;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Stock> getStocks() {
        return stocks;
    }
}
