package com.fentalor.stock.bean;

/**
 * A way to reach customer service: type 1 a phone number, 2 an online-service link, 3 an e-mail
 * address.
 */
public class ServiceContact {
    private final int type;
    private final String name;
    private final String value;

    public ServiceContact(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
