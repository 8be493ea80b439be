/*
 * Holds the DMA settings: the short, long and ama periods plus the dddEnabled and dddMaEnabled
 * flags. Defaults are 10, 50 and 10 with both flags on, and BaseCoreConfig then overlays the saved
 * JSON. Each public setter sets changed only when the value differs, so saveIfChanged persists
 * real edits only.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigDMA extends BaseCoreConfig {
    private int shortPeriod;
    private int longPeriod;
    private int amaPeriod;
    private boolean dddEnabled;
    private boolean dddMaEnabled;

    public CoreConfigDMA() {
        super("dma");
    }

    @Override
    protected void setDefaults() {
        shortPeriod = 10;
        longPeriod = 50;
        amaPeriod = 10;
        dddEnabled = true;
        dddMaEnabled = true;
    }

    public boolean isDddEnabled() {
        return dddEnabled;
    }

    public void setAmaPeriod(int amaPeriod) {
        if (amaPeriod != this.amaPeriod) {
            this.amaPeriod = amaPeriod;
            this.changed = true;
        }
    }

    public boolean isDddMaEnabled() {
        return dddMaEnabled;
    }

    public void setLongPeriod(int longPeriod) {
        if (longPeriod != this.longPeriod) {
            this.longPeriod = longPeriod;
            this.changed = true;
        }
    }

    public int getShortPeriod() {
        return shortPeriod;
    }

    public void setDddEnabled(boolean dddEnabled) {
        if (this.dddEnabled != dddEnabled) {
            this.dddEnabled = dddEnabled;
            this.changed = true;
        }
    }

    /**
     * No clamping here; the load-time ranges in fromJson are the only bounds.
     */
    public void setShortPeriod(int shortPeriod) {
        if (shortPeriod != this.shortPeriod) {
            this.shortPeriod = shortPeriod;
            this.changed = true;
        }
    }

    public int getAmaPeriod() {
        return amaPeriod;
    }

    public void setDddMaEnabled(boolean dddMaEnabled) {
        if (this.dddMaEnabled != dddMaEnabled) {
            this.dddMaEnabled = dddMaEnabled;
            this.changed = true;
        }
    }

    public int getLongPeriod() {
        return longPeriod;
    }

    /**
     * Returns an empty string if building the JSON fails; fromJson skips parsing on empty input
     * and keeps the defaults.
     */
    @Override
    public String toJson() {
        try {
            JSONObject target = new JSONObject();
            // The keys short, long, ama, ddd and dddma must match those read in fromJson.
            target.put("short", shortPeriod);
            target.put("long", longPeriod);
            target.put("ama", amaPeriod);
            target.put("ddd", dddEnabled);
            target.put("dddma", dddMaEnabled);

            return target.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    @Override
    protected void fromJson(String json) {
        // Each period is clamped on its own: short to 2..60, long to 2..250 and ama to 2..100, so
        // a saved long of 300 loads as 250 and a short of 1 loads as 2. Missing period keys keep
        // the defaults, while missing ddd or dddma keys read as true. A parse error is logged and
        // keeps the assignments made before it.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jObj = new JSONObject(json);
                if (jObj.has("short")) {
                    shortPeriod = jObj.getInt("short");
                    if (shortPeriod < 2) {
                        shortPeriod = 2;
                    } else if (shortPeriod > 60) {
                        shortPeriod = 60;
                    }
                }

                if (jObj.has("long")) {
                    longPeriod = jObj.getInt("long");
                    if (longPeriod < 2) {
                        longPeriod = 2;
                    } else if (longPeriod > 250) {
                        longPeriod = 250;
                    }
                }

                if (jObj.has("ama")) {
                    amaPeriod = jObj.getInt("ama");
                    if (amaPeriod < 2) {
                        amaPeriod = 2;
                    } else if (amaPeriod > 100) {
                        amaPeriod = 100;
                    }
                }

                dddEnabled = jObj.optBoolean("ddd", true);
                dddMaEnabled = jObj.optBoolean("dddma", true);
            } catch (Exception localException) {
                YXLog.v(tag, localException.toString());
            }
        }
    }
}
