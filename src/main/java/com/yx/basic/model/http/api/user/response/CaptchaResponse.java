package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The answer to a captcha request; the code itself is never sent back by the server.
 */
@Keep
public class CaptchaResponse {
    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}
