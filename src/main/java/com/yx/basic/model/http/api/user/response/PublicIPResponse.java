package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The address the server sees the app at.
 */
@Keep
public class PublicIPResponse {
    private String ip;

    public String getIp() {
        return ip;
    }
}
