package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The multi-asset columns of the search page.
 */
public class MultiFinanceResponse {
    @SerializedName("multiasset")
    public List<MultiassetBean> multiasset;
}
