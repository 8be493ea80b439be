/*
 * Keeps one lazily created holder that maps a short indicator key to a chart config object. Each
 * public getter passes its fixed key to getConfig. getConfig looks in the shared map, builds the
 * matching class through findConfigClass on the first request, caches the result and returns that
 * same object on later calls with the key. The holder also reads the changed flag and the update
 * time from KLineSettingsPrefs when it is first built.
 */
package kline.settings;

import com.fentalor.stock.module.quote.view.kline_chart.settings.config.AdjustedConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.ChartConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KLineConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KlineTechConfig;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigArbr;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigBoll;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigCR;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigDMA;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigEMA;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigEMV;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigKdj;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigMA;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigMAVol;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigMacd;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigRsi;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigSar;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.core.CoreConfigWR;
import com.yx.basic.utils.log.YXLog;

import java.util.HashMap;

public class KLineSettings {
    /**
     * Created on the first getConfig call and kept for as long as the class is loaded.
     */
    private static KLineSettings instance;

    /**
     * The constructor overwrites this -1 with the stored time, and the stored time itself defaults
     * to -1 when none was saved.
     */
    private long updateTime = -1;
    /**
     * A raw map from key string to the ChartConfig built for it. Only getConfig touches it, and it
     * does so under the class lock. Sixteen keys are known, so the initial capacity of 32 holds
     * them all without resizing.
     */
    private HashMap configs;
    private boolean settingsChanged;

    public static CoreConfigArbr getArbr() {
        // Each getter casts whatever getConfig returns. The result is null when building the
        // config failed, because nothing is stored for the key in that case.
        return (CoreConfigArbr) getConfig("arbr");
    }

    public static CoreConfigBoll getBoll() {
        return (CoreConfigBoll) getConfig("boll");
    }

    public static CoreConfigCR getCr() {
        return (CoreConfigCR) getConfig("cr");
    }

    public static CoreConfigDMA getDma() {
        return (CoreConfigDMA) getConfig("dma");
    }

    public static CoreConfigEMA getEma() {
        return (CoreConfigEMA) getConfig("ema");
    }

    public static CoreConfigEMV getEmv() {
        return (CoreConfigEMV) getConfig("emv");
    }

    // Only called from the synchronized getConfig.
    private static KLineSettings getInstance() {
        if (instance == null) {
            synchronized (KLineSettings.class) {
                instance = new KLineSettings();
            }
        }
        return instance;
    }

    public static KLineConfig getKLine() {
        return (KLineConfig) getConfig("kline");
    }

    public static CoreConfigKdj getKdj() {
        return (CoreConfigKdj) getConfig("kdj");
    }

    public static CoreConfigMA getMa() {
        return (CoreConfigMA) getConfig("ma");
    }

    public static CoreConfigMAVol getMaVol() {
        return (CoreConfigMAVol) getConfig("mavol");
    }

    public static CoreConfigMacd getMacd() {
        return (CoreConfigMacd) getConfig("macd");
    }

    public static CoreConfigRsi getRsi() {
        return (CoreConfigRsi) getConfig("rsi");
    }

    public static CoreConfigSar getSar() {
        return (CoreConfigSar) getConfig("sar");
    }

    public static CoreConfigWR getWr() {
        return (CoreConfigWR) getConfig("wr");
    }

    public static KlineTechConfig getKlineTech() {
        return (KlineTechConfig) getConfig("kline_tech");
    }

    public static AdjustedConfig getAdjusted() {
        return (AdjustedConfig) getConfig("adjusted");
    }

    /**
     * The key strings here must match the strings the getters pass in. Any other key returns null,
     * so getConfig stores nothing for it. Adding an indicator needs both a case here and a getter
     * that uses the same key.
     */
    private static Class findConfigClass(String key) {
        switch (key) {
            case "kline_tech":
                return KlineTechConfig.class;
            case "adjusted":
                return AdjustedConfig.class;
            case "cr":
                return CoreConfigCR.class;
            case "ma":
                return CoreConfigMA.class;
            case "wr":
                return CoreConfigWR.class;
            case "dma":
                return CoreConfigDMA.class;
            case "ema":
                return CoreConfigEMA.class;
            case "emv":
                return CoreConfigEMV.class;
            case "kdj":
                return CoreConfigKdj.class;
            case "rsi":
                return CoreConfigRsi.class;
            case "sar":
                return CoreConfigSar.class;
            case "arbr":
                return CoreConfigArbr.class;
            case "boll":
                return CoreConfigBoll.class;
            case "macd":
                return CoreConfigMacd.class;
            case "kline":
                return KLineConfig.class;
            case "mavol":
                return CoreConfigMAVol.class;
            default:
                return null;
        }
    }

    /**
     * Synchronized on the class, so concurrent first requests for one key build a single instance
     * that every caller then shares.
     */
    private static synchronized ChartConfig getConfig(String key) {
        HashMap config2 = getInstance().configs;
        // A missing entry triggers construction. A failed attempt leaves the entry absent, so the
        // next call for that key tries again.
        if (config2.get(key) == null) {
            try {
                Class configClass = findConfigClass(key);
                if (configClass != null) {
                    // newInstance needs an accessible no-argument constructor in the config class;
                    // any exception or error it raises is caught below.
                    config2.put(key, (ChartConfig) configClass.newInstance());
                }
            } catch (Throwable t) {
                // Failures are logged at info level and not rethrown, so the lookup below returns
                // null.
                YXLog.i("KLineSettings", t.getLocalizedMessage());
            }
        }
        return (ChartConfig) config2.get(key);
    }

    /**
     * Reads the changed flag and the update time from preferences once; the fields are not set
     * anywhere else.
     */
    public KLineSettings() {
        YXLog.v("KLineSettings", "create");
        this.configs = new HashMap(32);
        this.settingsChanged = KLineSettingsPrefs.isSettingsChanged();
        this.updateTime = KLineSettingsPrefs.getSettingsUpdateTime();
    }
}
