// Stands in for the Tencent captcha SDK's TencentCaptchaCallback (com.tencent.captcha.sdk), which
// no registry serves. Called members only.
package com.tencent.captcha.sdk;

import org.json.JSONObject;

/**
 * Receives the end of a captcha session: its code and the result {ret, ticket, randstr}.
 */
public interface TencentCaptchaCallback {
    void finish(RetCode retCode, JSONObject result);

    void exception(Throwable throwable);
}
