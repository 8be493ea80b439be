package com.fentalor.stock.model.storage.sharedpreferences;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Settings of the stock detail page.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    /** Remembers that the user closed the notice of the stock with this key. */
    public static void saveClosedNotice(String stockKey) {
        SharedPrefsUtils.getTools().saveBoolean("closed_notice_" + stockKey, true);
    }
}
