/*
 * Holds one long uuid from the server, which stays 0 when absent.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

@Keep
public class GuestLoginResponse {
    private long uuid;

    public long getUuid() {
        return uuid;
    }
}
