/*
 * Shares one preferences helper over the "yxzq" file, created once at class load.
 */
package com.yx.basic.utils;

import com.yx.basic.common.SharedPrefsTools;

/**
 * The app's general preferences file.
 */
public class SharedPrefsUtils {
    private static final SharedPrefsTools TOOLS = new SharedPrefsTools("yxzq");

    public static SharedPrefsTools getTools() {
        return TOOLS;
    }
}
