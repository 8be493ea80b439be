package news;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Reads the local language cache that cache.CacheCleaner keeps.
 */
public final class NewsIdStore {
    private NewsIdStore() {
    }

    /** The cached language ("zh_CN", "zh_HK", "en_US"), or "" when none is cached. */
    public static String getLanguageText() {
        return SharedPrefsUtils.getTools().getString("key_cache_language", "");
    }
}
