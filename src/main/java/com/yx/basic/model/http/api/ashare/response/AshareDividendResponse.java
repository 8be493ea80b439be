package com.yx.basic.model.http.api.ashare.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;

import java.util.List;

/** An A-share company's dividends, newest first; each row as the other markets' dividends. */
@Keep
public class AshareDividendResponse {
    private List<ProfileDetailResponse.DividendBean> list;

    public List<ProfileDetailResponse.DividendBean> getList() {
        return list;
    }
}
