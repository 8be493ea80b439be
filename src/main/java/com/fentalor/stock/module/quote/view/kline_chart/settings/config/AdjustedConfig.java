/*
 * Holds the chart's price-adjustment type as a bare int. setDefaults reads it from
 * KLineSettingsPrefs during construction, and saveIfDirty writes it back through the dedicated
 * adjusted-type preference rather than through JSON.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

import kline.settings.KLineSettingsPrefs;

public class AdjustedConfig extends ChartConfig {
    private int adjustType;

    public AdjustedConfig() {
        super("adjusted");
    }

    public int getAdjustType() {
        return adjustType;
    }

    @Override
    protected void setDefaults() {
        // Runs from the ChartConfig constructor, so the stored value is in place before the object
        // is returned.
        adjustType = KLineSettingsPrefs.getAdjustedType();
    }

    public int getDefaultType() {
        return 1;
    }

    @Override
    public String toJson() {
        throw new AbstractMethodError();
    }

    @Override
    protected void fromJson(String json) {
        throw new AbstractMethodError();
    }

    /**
     * Returns true only when a write happened and clears the flag, so a second call without a new
     * set returns false.
     */
    public boolean saveIfDirty() {
        if (dirty) {
            KLineSettingsPrefs.saveAdjustedType( adjustType);
            dirty = false;
            return true;
        }
        return false;
    }

    /**
     * Marks dirty even when the value is unchanged, so saveIfDirty writes after every call.
     */
    public void setAdjustType(int adjustType) {
        dirty = true;
        // only 0, 1 and 2 are valid, anything else falls back to 1
        this.adjustType = adjustType != 0 && adjustType != 1 && adjustType != 2 ? 1 : adjustType;
    }
}
