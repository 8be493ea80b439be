package apphelper;

import com.yx.basic.common.Global;

/**
 * The language the app shows its content in.
 */
public final class LanguageHelper {
    private LanguageHelper() {
    }

    public static int getLangType() {
        return Global.getAppLangType();
    }
}
