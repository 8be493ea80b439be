package com.fentalor.stock.bean;

/**
 * A section title row of the search page: title, optional subtitle and "more" text, and a tag
 * that tells which section it heads.
 */
public class EnvChangeHelper {
    private final String title;
    private final String subTitle;
    private final String more;
    private final String tag;

    public EnvChangeHelper(String title, String subTitle, String more, String tag) {
        this.title = title;
        this.subTitle = subTitle;
        this.more = more;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMore() {
        return more;
    }

    public String getTag() {
        return tag;
    }
}
