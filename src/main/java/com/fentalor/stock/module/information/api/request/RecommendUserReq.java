/*
 * Request body for recommended users: Gson writes a query token and a result count under
 * query_token and limit.
 */
package com.fentalor.stock.module.information.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RecommendUserReq {

    //查询token
    @SerializedName("query_token")
    private String queryToken;

    //数量
    @SerializedName("limit")
    private int limit;

    public int getLimit() {
        return limit;
    }

    public String getQueryToken() {
        return queryToken;
    }

    /**
     * limit is a primitive, so a request whose limit is never set carries 0.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setQueryToken(String queryToken) {
        this.queryToken = queryToken;
    }
}
