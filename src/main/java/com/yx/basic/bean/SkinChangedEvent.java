package com.yx.basic.bean;

/**
 * Posted after a skin package has loaded: skinType 0 is the night skin, 1 the default one.
 */
public class SkinChangedEvent {
    public final int skinType;

    public SkinChangedEvent(int skinType) {
        this.skinType = skinType;
    }
}
