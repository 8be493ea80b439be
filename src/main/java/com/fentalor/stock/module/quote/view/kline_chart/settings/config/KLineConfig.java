/*
 * Keeps the main K-line chart type, the technical chart type and an optional US-option technical
 * type, loaded together as one JSON string from KLineSettingsPrefs at construction. Setters mark
 * the object dirty, and saveIfDirty serialises all three through toJson and writes them back.
 * fromJson and toJson share key names, so a saved object reloads to the same values, including
 * whether usOptionTechType was absent.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

import android.text.TextUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.log.YXLog;

import kline.settings.KLineSettingsPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class KLineConfig extends ChartConfig {
    private String klineChartType;
    private String techChartType;
    private String usOptionTechType;

    public KLineConfig() {
        super("kline");
    }

    public String getKlineChartType() {
        return klineChartType;
    }

    @Override
    protected void setDefaults() {
        final String sp = KLineSettingsPrefs.getCoreConfig();
        fromJson(sp);
    }

    public void setTechChartType(String techChartType) {
        dirty = true;
        this.techChartType = techChartType;
    }

    public String getTechChartType() {
        return techChartType;
    }

    public void setUsOptionTechType(String usOptionTechType) {
        dirty = true;
        this.usOptionTechType = usOptionTechType;
    }

    public void setKlineChartType(String klineChartType) {
        dirty = true;
        // If the value equals the localized usmart_channel label, ignoring case, the literal
        // "usmart_channel" is stored instead of the label text.
        this.klineChartType = ResUtils.getTopString(R.string.usmart_channel).equalsIgnoreCase(klineChartType) ? "usmart_channel" : klineChartType;
    }

    /**
     * Three states: null means never set and returns null; empty falls back to techChartType;
     * anything else is returned as is.
     */
    public String getUsOptionTechType() {
        if (usOptionTechType == null) {
            return null;
        }

        if (usOptionTechType.isEmpty()) {
            return techChartType;
        }
        return usOptionTechType;
    }

    public boolean saveIfDirty() {
        if (dirty) {
            KLineSettingsPrefs.saveCoreConfig(toJson());
            dirty = false;
            return true;
        }
        return false;
    }

    @Override
    public String toJson() {
        try {
            JSONObject target = new JSONObject();
            target.put("klineChartType", klineChartType);
            target.put("techChartType", techChartType);
            // Omitting the key when null lets fromJson leave the field null on reload, keeping it
            // apart from an empty string.
            if (usOptionTechType != null)
                target.put("usoptionTechType", usOptionTechType);

            return target.toString();
        } catch (JSONException e) {
            YXLog.e("KLineConfig", "saveDate Error:" + e.toString());
        }
        return "";
    }

    @Override
    protected void fromJson(String json) {

        // Empty input or a parse failure both give "ma" and "mavol". A parsed object missing keys
        // gives "" for the chart type and "mavol" for the tech type, and leaves usOptionTechType
        // untouched.
        if (!TextUtils.isEmpty(json)) {
            try {
                final JSONObject object = new JSONObject(json);

                klineChartType = object.optString("klineChartType", "");
                techChartType = object.optString("techChartType", "mavol");
                if (object.has("usoptionTechType")) {
                    usOptionTechType = object.getString("usoptionTechType");
                }

            } catch (Exception localException) {
                YXLog.v("KLineConfig", localException.toString());
                klineChartType = "ma";
                techChartType = "mavol";
            }
        } else {
            klineChartType = "ma";
            techChartType = "mavol";
        }
    }
}
