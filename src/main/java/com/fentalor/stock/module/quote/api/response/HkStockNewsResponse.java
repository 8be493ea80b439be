package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.stockquote.api.bean.HkStockNews;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a stock's news, newest first.
 */
public class HkStockNewsResponse {
    @SerializedName("list")
    private List<HkStockNews> list;

    public List<HkStockNews> getList() {
        return list;
    }
}
