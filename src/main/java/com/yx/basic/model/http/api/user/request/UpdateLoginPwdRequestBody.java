package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Changes the signed-in user's login password: the old and the new one, both encrypted.
 */
@Keep
public class UpdateLoginPwdRequestBody {
    private String oldPassword;
    private String password;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
