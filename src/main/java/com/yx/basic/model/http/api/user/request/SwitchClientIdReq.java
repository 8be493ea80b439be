package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Switches the signed-in user to another of its clients.
 */
@Keep
public class SwitchClientIdReq {
    private final String clientId;
    private final String clientName;

    public SwitchClientIdReq(String clientId, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
    }
}
