package com.yx.basic.utils.log;

/**
 * One event for the server's log collection: what failed (type), where (url), its code and text.
 */
public class ElkLog {
    private String type;
    private String url;
    private String code;
    private String desc;
    private long time = System.currentTimeMillis();

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
