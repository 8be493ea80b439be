/*
 * Base for per-indicator parameter sets saved under their key. Construction applies defaults, then
 * overlays the saved JSON, so keys absent from it keep their defaults. Edits set changed, which
 * saveIfChanged consumes; reset clears the saved entry and restores the defaults.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import com.fentalor.stock.module.quote.view.kline_chart.settings.config.ChartConfig;

import kline.settings.KLineSettingsPrefs;

public abstract class BaseCoreConfig extends ChartConfig {

    protected boolean changed = false;

    public BaseCoreConfig(String key) {
        super(key);

        final String json = KLineSettingsPrefs.getCoreParams( getKey());
        fromJson(json);
    }


    public void reset() {
        changed = false;
        KLineSettingsPrefs.saveCoreParams( getKey(), "");
        setDefaults();
    }

    public boolean saveIfChanged() {
        if (changed) {
            KLineSettingsPrefs.saveCoreParams(getKey(), toJson());
            changed = false;
            return true;
        }
        return false;
    }
}
