package com.yx.basic.bean;

/**
 * Posted when the user picks another app language.
 */
public class LanguageChangeEvent {
    public final int language;

    public LanguageChangeEvent(int language) {
        this.language = language;
    }
}
