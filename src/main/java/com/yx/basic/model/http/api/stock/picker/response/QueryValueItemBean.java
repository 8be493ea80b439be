package com.yx.basic.model.http.api.stock.picker.response;

import androidx.annotation.Keep;

/**
 * A value of a parameter: an exact value, or a range from min to max (the "custom" one carries
 * the bounds a typed range must keep to).
 */
@Keep
public class QueryValueItemBean {
    private String key;
    private String name;
    private String value;
    private Double min;
    private Double max;
    private boolean isSelected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Double getMin() {
        return min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public Double getMax() {
        return max;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
