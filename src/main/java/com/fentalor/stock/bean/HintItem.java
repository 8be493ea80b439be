package com.fentalor.stock.bean;

/**
 * A row of a bottom list: its text and a hint shown under it.
 */
public class HintItem {
    private String text;
    private String hint;

    public String getText() {
        return text;
    }

    public String getHint() {
        return hint;
    }
}
