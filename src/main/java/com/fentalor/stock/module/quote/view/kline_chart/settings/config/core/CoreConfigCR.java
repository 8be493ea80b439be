/*
 * Holds the CR settings: the CR cycle, whether the CR line shows, and four moving-average lines,
 * each with an on flag and a cycle. Lines are addressed by array position 0 to 3; any other
 * position reads as disabled with cycle 0 and ignores writes. Defaults come from setDefaults,
 * BaseCoreConfig overlays the saved JSON, and the public setters mark changed only on real
 * differences.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigCR extends BaseCoreConfig {
    private int crCycle;
    private boolean crLineVisible;
    private MaLine[] lines;

    /**
     * Inner class holding one line's state. It is mutated in place by the outer setters and by
     * fromJson.
     */
    private class MaLine {
        private final int index;
        private boolean enabled;
        private int cycle;

        public MaLine(int index, boolean enabled, int cycle) {
            this.index = index;
            this.enabled = enabled;
            this.cycle = cycle;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }

        public int getCycle() {
            return cycle;
        }
    }

    public CoreConfigCR() {
        super("cr");
    }

    /**
     * Returns null for positions outside the array, which every line accessor checks before use.
     */
    private MaLine getLine(int index) {
        if (index < 0 || index >= lines.length) {
            return null;
        }
        return lines[index];
    }

    @Override
    protected void setDefaults() {
        crCycle = 26;
        crLineVisible = true;
        // Four lines with cycles 6, 10, 20 and 60, all enabled; position 0 holds cycle 6.
        lines = new MaLine[4];
        lines[0] = new MaLine(1, true, 6);
        lines[1] = new MaLine(2, true, 10);
        lines[2] = new MaLine(3, true, 20);
        lines[3] = new MaLine(4, true, 60);
    }

    public boolean isLineEnabled(int type) {
        MaLine daMaLine = getLine(type);
        if (daMaLine != null) {
            return daMaLine.isEnabled();
        }

        return false;
    }

    public boolean isCrLineVisible() {
        return crLineVisible;
    }

    public void setCrCycle(int crCycle) {
        if (this.crCycle != crCycle) {
            this.crCycle = crCycle;
            this.changed = true;
        }
    }

    public int getLineCount() {
        return lines.length;
    }

    public void setCrLineVisible(boolean crLineVisible) {
        if (this.crLineVisible != crLineVisible) {
            this.crLineVisible = crLineVisible;
            this.changed = true;
        }
    }

    /**
     * Sets changed only when the flag flips; an out-of-range position is a no-op.
     */
    public void setLineEnabled(int type, boolean enabled) {
        MaLine daMaLine = getLine(type);
        if (daMaLine != null && daMaLine.isEnabled() != enabled) {
            daMaLine.setEnabled(enabled);
            changed = true;
        }
    }

    public int getLineCycle(int type) {
        int cycle = 0;
        MaLine daMaLine = getLine(type);
        if (daMaLine != null) {
            cycle = daMaLine.getCycle();
        }

        return cycle;
    }

    /**
     * The cycle is stored unclamped; the 1..100 range applies only on load.
     */
    public void setLineCycle(int type, int cycle) {
        MaLine daMaLine = getLine(type);
        if (daMaLine != null && daMaLine.getCycle() != cycle) {
            daMaLine.setCycle(cycle);
            changed = true;
        }
    }

    public int getCrCycle() {
        return crCycle;
    }

    @Override
    public String toJson() {
        try {
            JSONObject target = new JSONObject();
            target.put("cr", crCycle);
            target.put("cr_line", crLineVisible);

            // save ma data
            JSONArray jsonArray = new JSONArray();
            // Lines are written in array order, so position i in fromJson matches saved entry i.
            for (MaLine daMaLine : lines) {
                final JSONObject jObj = new JSONObject();
                jObj.put("cycle", daMaLine.getCycle());
                jObj.put("enable", daMaLine.isEnabled());
                jsonArray.put(jObj);
            }
            target.put("ma", jsonArray);

            return target.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    @Override
    protected void fromJson(String json) {
        // crCycle is clamped to 2..100, and a missing cr_line reads as true. The ma array is
        // required: if it is missing, the exception is caught after cr and cr_line were already
        // applied, and the lines keep their current values.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("cr")) {
                    crCycle = jsonObject.getInt("cr");
                    if (crCycle < 2) {
                        crCycle = 2;
                    } else if (crCycle > 100) {
                        crCycle = 100;
                    }
                }

                crLineVisible = jsonObject.optBoolean("cr_line", true);

                JSONArray jsonArray = jsonObject.getJSONArray("ma");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jItem = jsonArray.getJSONObject(i);

                    // Entries beyond the fourth are skipped, and fewer entries leave the remaining
                    // lines unchanged. A missing enable or cycle key throws and stops the loop,
                    // leaving earlier entries applied.
                    MaLine line = getLine(i);
                    if (line != null) {
                        line.setEnabled(jItem.getBoolean("enable"));
                        line.setCycle(jItem.getInt("cycle"));

                        // A cycle below 1 disables the line and stores 1, so
                        // {"cycle":0,"enable":true} loads as disabled with cycle 1. A cycle above
                        // 100 is cut to 100 and the flag is kept.
                        if (line.getCycle() < 1) {
                            line.setEnabled(false);
                            line.setCycle(1);
                        } else if (line.getCycle() > 100) {
                            line.setCycle(100);
                        }
                    }
                }

            } catch (Exception localException) {
                YXLog.v(tag, localException.toString());
            }
        }
    }
}
