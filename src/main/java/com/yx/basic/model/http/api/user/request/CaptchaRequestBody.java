/*
 * Setter-only request bean: each field starts null or 0 and changes only through its setter, and
 * no getter reads it back.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Asks for an SMS code of a given type to be sent to a phone.
 */
@Keep
public class CaptchaRequestBody {
    private String areaCode;
    private String phoneNumber;
    /**
     * An int with default 0 and no range check here; the caller picks the code's purpose.
     */
    private int type;
    private int userType;
    /**
     * ticket and randStr are set separately, so either may stay null if its setter is not called.
     */
    private String ticket;
    private String randStr;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }

    // E-mail codes (UserUtil.requestEmailCaptcha / requestSelectedEmailCaptcha).
    private String email;
    /**
     * Like email, clientId stays null unless its setter runs.
     */
    private String clientId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
