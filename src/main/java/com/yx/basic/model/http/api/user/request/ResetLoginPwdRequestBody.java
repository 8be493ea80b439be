package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Sets a new login password (encrypted) for a phone (encrypted), proven by the SMS code sent to it.
 */
@Keep
public class ResetLoginPwdRequestBody {
    private String areaCode;
    private String phoneNumber;
    private String phoneCaptcha;
    private String password;
    private int userType;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
