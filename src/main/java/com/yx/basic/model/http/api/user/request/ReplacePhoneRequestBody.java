package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * The signed-in user's new phone (encrypted) and the code sent to it (type 103).
 */
@Keep
public class ReplacePhoneRequestBody {
    private String areaCode;
    private String captcha;
    private String phoneNumber;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
