/*
 * Static helpers that read and write chart settings in one shared-preferences store named
 * "kline_settings", which is created on first use. Each method uses a fixed key. The adjusted type
 * and the per-indicator parameters are checked before they are stored.
 */
package kline.settings;

import android.text.TextUtils;

import com.yx.basic.common.SharedPrefsTools;

public abstract class KLineSettingsPrefs {
    /**
     * volatile, so the double-checked creation in getPrefs hands a fully built object to other
     * threads.
     */
    private static volatile SharedPrefsTools prefs;

    /**
     * 获取SharedPreferences类
     */
    public static SharedPrefsTools getPrefs() {
        // The check outside the lock skips locking once the store exists. The check inside the
        // lock stops two threads that both saw null from each building a store.
        if (prefs == null) {
            synchronized (KLineSettingsPrefs.class) {
                if (prefs == null) {
                    prefs = new SharedPrefsTools("kline_settings");
                }
            }
        }
        return prefs;
    }

    /**
     * 保存k线技术指标页面当前激活的技术指标配置
     */
    public static void saveTechConfig(String config) {
        getPrefs().saveString("key_tech_config", config);
    }

    /**
     * 获取k线技术指标页面当前激活的技术指标配置
     */
    public static String getTechConfig() {
        return getPrefs().getString("key_tech_config");
    }

    /**
     * k线图当前参数配置是否修改
     */
    public static boolean isSettingsChanged() {
        return getPrefs().getBoolean("key_settings_changed", false);
    }

    /**
     * 获取配置的更新时间
     */
    public static long getSettingsUpdateTime() {
        return getPrefs().getLong("key_settings_update_time", -1L);
    }

    /**
     * 保存k线图配置
     */
    public static void saveCoreConfig(String config) {
        getPrefs().saveString("kline_core_config", config);
    }

    /**
     * 获取k线图配置
     */
    public static String getCoreConfig() {
        return getPrefs().getString("kline_core_config");
    }

    /**
     * 保存复权类型
     */
    public static void saveAdjustedType(int type) {
        // Only 0, 1 and 2 are stored; any other value, such as 5, is saved as 1. 1 is also what
        // getAdjustedType returns when nothing was saved.
        if (type != 0 && type != 1 && type != 2) {
            type = 1;
        }
        getPrefs().saveInteger("key_adjusted_type", type);
    }

    /**
     * 获取复权类型
     */
    public static int getAdjustedType() {
        return getPrefs().getInteger("key_adjusted_type", 1);
    }

    /**
     * 保存某个技术指标参数当前配置： ma为例
     */
    public static void saveCoreParams(String key, String config) {
        // A null or empty key saves nothing. The key is lowercased, so "MA" and "ma" both write
        // key_core_params_ma.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getPrefs().saveString("key_core_params_" + key.toLowerCase(), config);
    }

    /**
     * 获取某个技术指标参数当前配置： ma为例
     */
    public static String getCoreParams(String key) {
        // Mirrors saveCoreParams: an empty key and a missing stored value both give an empty
        // string.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return getPrefs().getString("key_core_params_" + key.toLowerCase(), "");
    }
}
