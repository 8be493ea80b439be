package com.yx.basic.model.http.api.user.bean;

/**
 * A message's push policy: the page it opens.
 */
public class PushPloy {
    private String jumpPageUrl;

    public String getJumpPageUrl() {
        return jumpPageUrl;
    }
}
