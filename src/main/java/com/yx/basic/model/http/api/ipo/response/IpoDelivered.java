/*
 * Holds one delivered listing application: company name, publication date and status text, all as
 * strings.
 */
package com.yx.basic.model.http.api.ipo.response;

import com.google.gson.annotations.SerializedName;

/**
 * A company that has delivered its listing application.
 */
public class IpoDelivered {
    @SerializedName("companyName")
    private String companyName;
    @SerializedName("pubDate")
    private String pubDate;
    @SerializedName("statusDesc")
    private String statusDesc;

    public String getCompanyName() {
        return companyName;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
