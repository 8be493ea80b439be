package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The user's trade login state: status 1 means trade-logged-in.
 */
@Keep
public class TradeStatusResponse {
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
