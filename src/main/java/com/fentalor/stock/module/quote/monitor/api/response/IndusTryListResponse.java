/*
 * Industry-list response with one IndustryLang per language, under the JSON keys cn, en and tc.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;

@Keep
public class IndusTryListResponse {
    private IndustryLang cn;
    private IndustryLang en;
    private IndustryLang tc;

    public IndustryLang getCn() {
        return cn;
    }

    public IndustryLang getEn() {
        return en;
    }

    public IndustryLang getTc() {
        return tc;
    }

    /** The lists in the app language (Global.getAppLangType): 2 traditional Chinese, 3 English, otherwise simplified. */
    public IndustryLang getIndustryLangByLangType(int langType) {
        // For example, 3 gives en, 2 gives tc, and 1 or any other value gives cn.
        return langType == 3 ? en : langType == 2 ? tc : cn;
    }
}
