package com.yx.basic.model.http.api.stock.picker.response;

import androidx.annotation.Keep;

import java.util.List;

/** One list of values of a parameter (a wheel of a two-wheel parameter has its own). */
@Keep
public class QueryValueListBean {
    private List<QueryValueItemBean> list;

    public List<QueryValueItemBean> getList() {
        return list;
    }

    public void setList(List<QueryValueItemBean> list) {
        this.list = list;
    }
}
