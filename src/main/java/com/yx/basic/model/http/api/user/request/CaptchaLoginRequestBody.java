/*
 * Collects the fields for a code-based sign-in through setters, and only areaCode and userType can
 * be read back, through the two getters at the end. Primitive fields start at 0 or false, while
 * the four Integer fields start at null.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Signs in (and, for a new phone, registers) with an SMS code.
 */
@Keep
public class CaptchaLoginRequestBody {
    /**
     * Both account and phoneNumber exist, and the class does not check which one, or whether both,
     * is set.
     */
    private String account;
    private String areaCode;
    private String phoneNumber;
    private String captcha;
    private int captchaType;
    private int userType;
    /**
     * Stays false unless the caller sets it, so registration is not forced by default.
     */
    private boolean forceRegister;
    /**
     * Null unless set.
     */
    private String inviterCode;
    private int languageHk;
    private int lineColorHk;
    private int quoteChartHk;
    /**
     * Being Integer rather than int, each of these settings stays null when its setter is not
     * called, so an unset phone, SMS, e-mail or mail setting can be told apart from one set to 0.
     */
    private Integer phoneSet;
    private Integer smsSet;
    private Integer emailSet;
    private Integer mailSet;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setCaptchaType(int captchaType) {
        this.captchaType = captchaType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setForceRegister(boolean forceRegister) {
        this.forceRegister = forceRegister;
    }

    public void setInviterCode(String inviterCode) {
        this.inviterCode = inviterCode;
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

    public void setPhoneSet(Integer phoneSet) {
        this.phoneSet = phoneSet;
    }

    public void setSmsSet(Integer smsSet) {
        this.smsSet = smsSet;
    }

    public void setEmailSet(Integer emailSet) {
        this.emailSet = emailSet;
    }

    public void setMailSet(Integer mailSet) {
        this.mailSet = mailSet;
    }

    /**
     * These two getters are the only way other code can read a built body, so any other field
     * needed later must be kept by the caller.
     */
    public String getAreaCode() {
        return areaCode;
    }

    public int getUserType() {
        return userType;
    }
}
