/*
 * Holds the ARBR settings: a cycle length and whether the AR and BR lines show. Defaults are 26
 * with both lines shown, and BaseCoreConfig then overlays the saved JSON. Each public setter sets
 * changed only when the value actually differs, so saveIfChanged writes only after real edits.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigArbr extends BaseCoreConfig {
    private int cycle;
    private boolean arEnabled;
    private boolean brEnabled;

    public CoreConfigArbr() {
        super("arbr");
    }

    @Override
    protected void setDefaults() {
        cycle = 26;
        arEnabled = true;
        brEnabled = true;
    }

    public void setArEnabled(boolean arEnabled) {
        if (this.arEnabled == arEnabled)
            return;

        this.arEnabled = arEnabled;
        this.changed = true;
    }

    public void setBrEnabled(boolean brEnabled) {
        if (this.brEnabled == brEnabled)
            return;

        this.brEnabled = brEnabled;
        this.changed = true;
    }

    /**
     * Not clamped here; the 2 to 120 range is applied only when loading.
     */
    public void setCycle(int cycle) {
        if (cycle == this.cycle)
            return;

        this.cycle = cycle;
        this.changed = true;
    }

    public boolean isBrEnabled() {
        return brEnabled;
    }

    public int getCycle() {
        return cycle;
    }

    public boolean isArEnabled() {
        return arEnabled;
    }

    @Override
    public String toJson() {
        try {
            JSONObject target = new JSONObject();
            target.put("cycle", cycle);
            target.put("ar", arEnabled);
            target.put("br", brEnabled);

            return target.toString();
        } catch (JSONException e) {
            YXLog.e(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    @Override
    protected void fromJson(String json) {
        // The cycle is clamped on load, so a saved 150 becomes 120 and 0 becomes 2, while a
        // missing cycle key keeps 26. Missing ar or br keys read as true. A parse error is logged
        // and leaves earlier assignments in place.
        if (!TextUtils.isEmpty(json)) {
            try {
                final JSONObject object = new JSONObject(json);

                if (object.has("cycle")) {
                    cycle = object.getInt("cycle");
                    if (cycle < 2) {
                        cycle = 2;
                    } else if (cycle > 120) {
                        cycle = 120;
                    }
                }

                arEnabled = object.optBoolean("ar", true);
                brEnabled = object.optBoolean("br", true);
            } catch (Exception localException) {
                YXLog.e(tag, localException.toString());
            }
        }
    }
}
