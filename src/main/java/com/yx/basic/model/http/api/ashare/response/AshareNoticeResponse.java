package com.yx.basic.model.http.api.ashare.response;

import androidx.annotation.Keep;

import com.fentalor.stock.module.quote.stockquote.api.bean.StockNotice;

import java.util.List;

/** One page of an A-share stock's notices. */
@Keep
public class AshareNoticeResponse {
    private List<AshareNotice> list;

    public List<AshareNotice> getList() {
        return list;
    }

    /** An A-share notice has the fields of any stock notice. */
    @Keep
    public static class AshareNotice extends StockNotice {
    }
}
