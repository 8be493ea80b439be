package cache;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The app's local language cache: the language last chosen on this device, kept in prefs until
 * cleared.
 */
public final class CacheCleaner {
    static final String KEY_LANGUAGE = "key_cache_language";

    private static final CacheCleaner INSTANCE = new CacheCleaner();

    private CacheCleaner() {
    }

    public static CacheCleaner getInstance() {
        return INSTANCE;
    }

    public void setLanguage(String language) {
        SharedPrefsUtils.getTools().saveString(KEY_LANGUAGE, language);
    }

    public void clear() {
        SharedPrefsUtils.getTools().saveString(KEY_LANGUAGE, "");
    }
}
