package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A company's main business, one bean per classification (Business, Product, Industry, Region):
 * its report dates and, at the same index, that report's parts.
 */
@Keep
public class MainbusinessResponse {
    public List<ListBean> list;

    @Keep
    public static class ListBean {
        public String classification;
        public List<String> lst_report;
        public List<LstMainbusinessBean> lst_mainbusiness;
        /** The report shown, an index of lst_report; set on the client. */
        public transient int checkedIndex;

        @Keep
        public static class LstMainbusinessBean {
            public List<PartBean> list;

            @Keep
            public static class PartBean {
                public String mainbusiness;
                public double income;
                /** Percent of the report's total income. */
                public double rate;
                public String curr_name;
            }
        }
    }
}
