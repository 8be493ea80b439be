package com.yx.basic.model.optstock;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The watchlist's display settings kept on the device: the list mode and the name/code mode.
 */
public final class OptListAction {
    /** Written by OptStockManager.setListMode. */
    public static final String KEY_LIST_MODE = "opt_list_mode";
    private static final String KEY_NAME_CODE_MODE = "opt_list_name_code_mode";

    private OptListAction() {
    }

    public static int getOptListMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_LIST_MODE, 0);
    }

    public static int getOptListNameCodeMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_NAME_CODE_MODE, 0);
    }

    public static void saveOptListNameCodeMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_NAME_CODE_MODE, mode);
    }
}
