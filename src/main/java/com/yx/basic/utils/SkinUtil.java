package com.yx.basic.utils;

/**
 * The skin the user chose: 0 day, 1 night, 2 follow the system.
 */
public class SkinUtil {
    private static final String KEY_SKIN_MODE = "key_skin_mode";

    public static int getSkinMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_SKIN_MODE, 0);
    }

    public static void saveSkinMode(int skinMode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_SKIN_MODE, skinMode);
    }
}
