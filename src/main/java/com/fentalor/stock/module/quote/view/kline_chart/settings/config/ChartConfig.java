/*
 * Base for chart setting objects. The constructor stores the key, then calls prepare and
 * setDefaults before any subclass constructor body or field initializer runs, so those must not
 * reassign what setDefaults loads.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

public abstract class ChartConfig {
    protected final String key;

    public ChartConfig(String key) {
        this.key = key;
        prepare();
        setDefaults();
    }

    protected String tag = getClass().getSimpleName();


    protected boolean dirty;

    public String getKey() {
        return key;
    }

    protected void prepare() {
    }

    protected abstract void setDefaults();

    public abstract String toJson();

    protected abstract void fromJson(String json);
}
