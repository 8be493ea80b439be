package com.fentalor.stock.bean;

import com.yx.basic.base.BaseApplication;

/**
 * The placeholder row of an empty list, with its text resource.
 */
public class EmptyItemBean {
    private final int textRes;

    public EmptyItemBean(int textRes) {
        this.textRes = textRes;
    }

    public String getText() {
        return BaseApplication.get().getString(textRes);
    }
}
