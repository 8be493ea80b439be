package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Changes the trade password of the user's trade account: the old and the new one, both
 * encrypted.
 */
@Keep
public class UpdateTradePwdRequestBody {
    private String traderPwd;
    private String newTraderPwd;

    public void setTraderPwd(String traderPwd) {
        this.traderPwd = traderPwd;
    }

    public void setNewTraderPwd(String newTraderPwd) {
        this.newTraderPwd = newTraderPwd;
    }
}
