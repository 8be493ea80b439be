/*
 * Holds three integer periods and an on/off flag for the "sar" chart setting, tracks edits to
 * them, and converts them to and from a compact JSON object keyed na, nb, nc and bb. setDefaults
 * supplies the starting values. Each setter raises the inherited changed flag only when the new
 * value differs. fromJson clamps loaded periods to 1..100, while the setters store any int
 * unchecked.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigSar extends BaseCoreConfig {
    private int period1;
    private int period2;
    private int period3;
    private boolean enabled;

    public CoreConfigSar() {
        super("sar");
    }



    @Override
    protected void setDefaults() {
        // Default periods are 4, 2 and 20, with the indicator on.
        period1 = 4;
        period2 = 2;
        period3 = 20;
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPeriod1(int value) {
        // Comparing first keeps changed false for writes that repeat the current value.
        if (value != period1) {
            period1 = value;
            changed = true;
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            changed = true;
        }
    }

    public int getPeriod3() {
        return period3;
    }

    public void setPeriod2(int value) {
        if (value != period2) {
            period2 = value;
            changed = true;
        }

    }

    public int getPeriod1() {
        return period1;
    }

    public void setPeriod3(int value) {
        if (value != period3) {
            period3 = value;
            changed = true;
        }

    }

    public int getPeriod2() {
        return period2;
    }

    @Override
    public String toJson() {
        try {
            JSONObject item = new JSONObject();
            item.put("na", period1);
            item.put("nb", period2);
            item.put("nc", period3);
            item.put("bb", enabled);
            return item.toString();
        } catch (JSONException e) {
            // On failure an empty string is returned, which fromJson treats as nothing to load.
            YXLog.v(tag, "saveDate Error:" + e.toString());
            return "";
        }
    }

    @Override
    protected void fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        int value;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Stored periods are clamped to the range 1..100
            if (json.has("na")) {
                value = json.getInt("na");
                // Example: a stored 0 becomes 1, 250 becomes 100, and 14 is kept as is.
                period1 = value;
                if (value < 1)  period1 = 1;
                else if (value > 100) period1 = 100;
            }

            if (json.has("nb")) {
                value = json.getInt("nb");
                period2 = value;
                if (value < 1)  period2 = 1;
                else if (value > 100) period2 = 100;
            }

            if (json.has("nc")) {
                value = json.getInt("nc");
                period3 = value;
                if (value < 1)  period3 = 1;
                else if (value > 100) period3 = 100;
            }

            // A missing bb key turns the flag on rather than keeping the current value.
            enabled = json.optBoolean("bb", true);
        } catch (Exception e) {
            // Fields assigned before a failure, such as a non-integer period, keep their new
            // values, and later keys are not read.
            YXLog.v(tag, e.toString());
        }
    }
}
