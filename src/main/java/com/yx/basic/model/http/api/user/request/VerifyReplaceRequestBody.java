package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Proves the signed-in user before a phone change: the code sent to the current phone (type 202)
 * and the login password (encrypted).
 */
@Keep
public class VerifyReplaceRequestBody {
    private String captcha;
    private String password;

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
