package com.yx.basic.model.http.api.stock.picker.request;

import androidx.annotation.Keep;

import com.yx.basic.model.http.api.stock.picker.response.GroupsBean;

import java.util.List;

/**
 * The screener's query: the market, the chosen values by group, and whether only the count of
 * matching stocks is wanted.
 */
@Keep
public class StockPickerQueryRequest {
    private String market;
    private boolean justCount;
    private List<GroupsBean> groups;

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public boolean getJustCount() {
        return justCount;
    }

    public void setJustCount(boolean justCount) {
        this.justCount = justCount;
    }

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }
}
