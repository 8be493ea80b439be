package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Resets the trade password (encrypted) with the SMS code already verified for scene 201.
 */
@Keep
public class ResetTradePwdRequestBody {
    private String newTraderPwd;
    private String phoneCaptcha;

    public void setNewTraderPwd(String newTraderPwd) {
        this.newTraderPwd = newTraderPwd;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }
}
