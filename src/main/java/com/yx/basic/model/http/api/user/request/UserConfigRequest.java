/*
 * The setters take int while the fields are Integer, so each call boxes its value and a field
 * whose setter never runs stays null.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Changes the account's settings; fields left unset are not sent.
 */
@Keep
public class UserConfigRequest {
    /**
     * Null marks an unset setting; no setter takes null, so once set a field cannot be cleared.
     */
    private Integer languageHk;
    private Integer lineColorHk;
    private Integer quoteChartHk;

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
