package com.fentalor.stock.module.information.bean;

import com.fentalor.stock.module.information.api.bean.NewsFlash;

import java.util.List;

/**
 * The row of short flash items at the top of the recommended feed.
 */
public class FlashNewsBean {
    private List<NewsFlash> list;

    public List<NewsFlash> getList() {
        return list;
    }
}
