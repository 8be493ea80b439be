/*
 * Holds one fixed key and value; HttpDomainPath.buildWebUrl URL-encodes both and appends them as
 * one query parameter.
 */
package com.yx.basic.bean;

/**
 * One query parameter of a web page address.
 */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static KeyValue create(String key, String value) {
        return new KeyValue(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
