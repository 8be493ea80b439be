package com.yx.basic.bean;

/**
 * Posted when the network becomes available or is lost.
 */
public class NetStateChangedEvent {
    private final boolean available;

    public NetStateChangedEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
