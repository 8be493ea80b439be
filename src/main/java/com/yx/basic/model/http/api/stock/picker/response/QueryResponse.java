package com.yx.basic.model.http.api.stock.picker.response;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/** The stocks that meet a screener query: their count and, unless only the count was asked, the stocks. */
@Keep
public class QueryResponse {
    private int count;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** A matching stock with its value of each queried parameter, by key. */
    @Keep
    public static class ListBean {
        private String market;
        private String code;
        private String name;
        private Map<String, Double> values;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public Map<String, Double> getValues() {
            return values;
        }
    }
}
