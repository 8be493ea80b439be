package com.yx.basic.model.http.api.user.response;

/**
 * The kind of identity document the account was opened with: 1 mainland ID card, 2 Hong Kong ID
 * card, 3 passport, 4 Hong Kong permanent ID card, 5 organisation code, 6 Taiwan, 7 Macau.
 */
public class IdentifyTypeResponse {
    private int identifyType;

    public int getIdentifyType() {
        return identifyType;
    }
}
