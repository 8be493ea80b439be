package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/** The call-price cell widths (scaled by 10^priceBase) and days (yyyyMMddHHmmss) of the CBBC chart. */
public class OutStandingRangeResponse {
    public List<Integer> range;
    public List<Long> date;
    public int priceBase;
}
