/*
 * Setter-only bean for password sign-in: its seven fields are written but never read back through
 * a getter here.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Signs in with a phone number and a password, both encrypted.
 */
@Keep
public class PasswordLoginRequestBody {
    private String areaCode;
    private String phoneNumber;
    /**
     * The setter stores the string as given and does no encryption itself, so the caller must pass
     * the encrypted form.
     */
    private String password;
    /**
     * Defaults to 0 until set, as do the three preference ints.
     */
    private int userType;
    private int languageHk;
    private int lineColorHk;
    private int quoteChartHk;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(int userType) {
        this.userType = userType;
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
