package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * Where a fund account's password-reset code goes: its e-mail, or its area code and phone.
 */
@Keep
public class QueryFundAccountForgetPwdRes {
    private String email;
    private String areaCode;
    private String phoneNumber;

    public String getEmail() {
        return email;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
