/*
 * Holds the Bollinger settings: period, width, and visibility of the upper, middle and lower
 * lines. Defaults are period 20 and width 2, with all three lines shown, and BaseCoreConfig
 * overlays the saved JSON afterwards. Each public setter changes a field and sets changed only
 * when the new value differs, so saveIfChanged writes only after a real edit.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigBoll extends BaseCoreConfig {
    private int period;
    private int width;
    private boolean upperVisible;
    private boolean midVisible;
    private boolean lowerVisible;

    public CoreConfigBoll() {
        super("boll");
    }

    @Override
    protected void setDefaults() {
        period = 20;
        width = 2;
        upperVisible = true;
        midVisible = true;
        lowerVisible = true;
    }

    public boolean isMidVisible() {
        return midVisible;
    }

    public void setLowerVisible(boolean lowerVisible) {
        if (this.lowerVisible != lowerVisible) {
            this.lowerVisible = lowerVisible;
            this.changed = true;
        }
    }

    public boolean isUpperVisible() {
        return upperVisible;
    }

    public void setUpperVisible(boolean upperVisible) {
        if (this.upperVisible != upperVisible) {
            this.upperVisible = upperVisible;
            this.changed = true;
        }
    }

    public boolean isLowerVisible() {
        return lowerVisible;
    }

    /**
     * Setters do not clamp; the ranges in fromJson apply only to values loaded from storage.
     */
    public void setPeriod(int period) {
        if (period != this.period) {
            this.period = period;
            this.changed = true;
        }
    }

    public void setWidth(int width) {
        if (width != this.width) {
            this.width = width;
            this.changed = true;
        }
    }

    public int getPeriod() {
        return period;
    }

    public void setMidVisible(boolean midVisible) {
        if (this.midVisible != midVisible) {
            this.midVisible = midVisible;
            this.changed = true;
        }
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toJson() {
        try {
            JSONObject target = new JSONObject();
            // The period is saved under "ma" and lower-line visibility under "down". fromJson
            // reads the same keys, so the names must change together.
            target.put("ma", period);
            target.put("width", width);

            target.put("upper", upperVisible);
            target.put("mid", midVisible);
            target.put("down", lowerVisible);

            return target.toString();
        } catch (JSONException e) {
            YXLog.e(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    @Override
    protected void fromJson(String json) {
        // The period is clamped to 2..120 and the width to 1..100, so a saved width of 0 loads as
        // 1 and 250 loads as 100. Missing numeric keys keep the defaults, while missing visibility
        // keys read as true. An exception is logged and keeps whatever was assigned before it.
        if (!TextUtils.isEmpty(json)) {
            try {
                final JSONObject object = new JSONObject(json);

                if (object.has("ma")) {
                    period = object.getInt("ma");
                    if (period < 2) {
                        period = 2;
                    } else if (period > 120) {
                        period = 120;
                    }
                }

                if (object.has("width")) {
                    width = object.getInt("width");
                    if (width < 1) {
                        width = 1;
                    } else if (width > 100) {
                        width = 100;
                    }
                }

                upperVisible = object.optBoolean("upper", true);
                midVisible = object.optBoolean("mid", true);
                lowerVisible = object.optBoolean("down", true);
            } catch (Exception localException) {
                YXLog.e(tag, localException.toString());
            }
        }
    }
}
