package com.yx.basic.model.http.api.user.bean;

/**
 * How a pushed message is shown and where tapping it leads: a jump link, or a push policy
 * (PushPloy, as JSON) that names the page.
 */
public class MessageStrategy {
    private String gotoNativeUrl;
    private String pushPloy;
    private int clickClose;
    private int clickResult;
    private int maxLine;

    public String getGotoNativeUrl() {
        return gotoNativeUrl;
    }

    public String getPushPloy() {
        return pushPloy;
    }

    public int getClickClose() {
        return clickClose;
    }

    public void setClickClose(int clickClose) {
        this.clickClose = clickClose;
    }

    public int getClickResult() {
        return clickResult;
    }

    public void setClickResult(int clickResult) {
        this.clickResult = clickResult;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }
}
