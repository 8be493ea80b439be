// Stands in for the Tencent captcha SDK's RetCode (com.tencent.captcha.sdk), which no registry
// serves. Called members only.
package com.tencent.captcha.sdk;

/**
 * How a captcha session ended: 0 when the user finished it.
 */
public enum RetCode {
    OK(0),
    CANCEL(1);

    private final int code;

    RetCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
