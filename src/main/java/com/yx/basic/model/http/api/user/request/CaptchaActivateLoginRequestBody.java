/*
 * Setter-only bean for activation sign-in: it has no getters, so Java code elsewhere cannot read
 * its fields back directly.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Activates an account and signs in: the phone (encrypted), its SMS code and the identify code.
 */
@Keep
public class CaptchaActivateLoginRequestBody {
    private String areaCode;
    private String phoneNumber;
    private String captcha;
    private String identifyCode;
    /**
     * These three ints start at 0, so a preference whose setter never runs still holds 0 rather
     * than being absent, unlike the Integer fields of UserConfigRequest.
     */
    private int languageHk;
    private int lineColorHk;
    private int quoteChartHk;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
    }

    public void setLineColorHk(int lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setQuoteChartHk(int quoteChartHk) {
        this.quoteChartHk = quoteChartHk;
    }
}
