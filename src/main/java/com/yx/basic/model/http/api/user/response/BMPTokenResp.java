package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * A guest's quote quota for the HK BMP quotes.
 */
@Keep
public class BMPTokenResp {
    private String userQuotaInfo;

    public String getUserQuotaInfo() {
        return userQuotaInfo;
    }
}
