/*
 * Wraps one setter-only field; the setter stores its argument unchanged, with no encryption or
 * check.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Sets the trade password (encrypted).
 */
@Keep
public class SetTradePwdRequestBody {
    private String appTraderPwd;

    public void setAppTraderPwd(String appTraderPwd) {
        this.appTraderPwd = appTraderPwd;
    }
}
