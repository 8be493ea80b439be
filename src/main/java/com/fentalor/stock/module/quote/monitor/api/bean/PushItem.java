package com.fentalor.stock.module.quote.monitor.api.bean;

/**
 * A push switch: its name, the identifier the server knows it by, its setting type and status
 * (1 on).
 */
public class PushItem {
    private String name;
    private String identifier;
    private int type;
    private int status;

    public PushItem(String name, String identifier, int type, int status) {
        this.name = name;
        this.identifier = identifier;
        this.type = type;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
