/*
 * A lazily created, process-wide holder of one GlobalSetting, loaded with its defaults when first
 * requested. switchEnvSetting changes that same object to another environment and raises a static
 * flag that callers can read and clear. Every frequency and price getter goes through
 * getParamConfig on each call, so it sees what the setting holds after a switch.
 */
package com.yx.basic.model.setting;

import com.yx.basic.model.setting.api.entity.GlobalSetting;
import com.yx.basic.model.setting.api.entity.ParamConfig;

/**
 * Holds the global setting of the current environment: server addresses and parameters.
 */
public final class GlobalSettingManager {
    private static GlobalSettingManager instance;
    /**
     * Static and separate from the instance; only switchEnvSetting sets it true here, and it stays
     * true until someone calls setChangedEnv(false).
     */
    private static boolean changedEnv;

    private final GlobalSetting globalSetting = new GlobalSetting();

    private GlobalSettingManager() {
        // Defaults load once, when get() first builds the instance.
        globalSetting.readDefaultSetting();
    }

    public static synchronized GlobalSettingManager get() {
        if (instance == null) {
            instance = new GlobalSettingManager();
        }
        return instance;
    }

    public static boolean isChangedEnv() {
        return changedEnv;
    }

    public static void setChangedEnv(boolean changed) {
        changedEnv = changed;
    }

    public GlobalSetting getGlobalSetting() {
        return globalSetting;
    }

    /**
     * Reloads the setting of the environment AppConnEnvMgr now names.
     */
    public void switchEnvSetting(int env) {
        globalSetting.switchEnvSetting(env);
        // Set after the switch, so a reader that sees true finds the new setting already in place.
        setChangedEnv(true);
    }

    public int getRankPallFreq() {
        return param().rankPallFreq;
    }

    public int getQuoteResendFreq() {
        return param().quoteResendFreq;
    }

    public int getDelayQuoteRealtimeFreq() {
        return param().delayQuoteRealtimeFreq;
    }

    public int getMarketRankRefreshFreq() {
        return param().marketRankRefreshFreq;
    }

    public int getTrendFreq() {
        return param().trendFreq;
    }

    public int getMonitorOptStockFreq() {
        return param().monitorOptStockFreq;
    }

    public int getMarketStatusFreq() {
        return param().marketStatusFreq;
    }

    public String getQuotesBmpUpgradePrice() {
        return param().quotesBmpUpgradePrice;
    }

    private ParamConfig param() {
        return globalSetting.getParamConfig();
    }
}
