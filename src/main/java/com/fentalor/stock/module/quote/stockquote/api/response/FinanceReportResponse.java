package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

import java.util.List;

/** A stock's reported statements of one fiscal quarter, one bean a year, newest first. */
@Keep
public class FinanceReportResponse {
    public List<ReportBean> list;

    @Keep
    public static class ReportBean {
        public int year;
        public int currType;
        public double revenue;
        public double netIncome;
        public double totalAssets;
        public double totalLiabilities;
        public double opCashFlow;
    }
}
