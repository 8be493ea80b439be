/*
 * Keeps two cycle entries for the "wr" chart setting, each an enabled flag and a cycle length, and
 * serialises them as a JSON array of {cycle, enable} objects in index order. Every index-based
 * accessor goes through getItem, which returns null for an out-of-range index, so reads fall back
 * to false or 0 and writes are ignored instead of throwing. The setters raise the inherited
 * changed flag only on an actual difference. fromJson maps array entries to items by position and
 * bounds each loaded cycle.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreConfigWR extends BaseCoreConfig {
    private CycleItem[] items;

    public CoreConfigWR() {
        super("wr");
    }

    private CycleItem getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    @Override
    protected void setDefaults() {
        // Entry 0 defaults to cycle 10 and entry 1 to cycle 6, both enabled; the array size fixes
        // getCount at 2.
        items = new CycleItem[2];
        items[0] = new CycleItem(1, true, 10);
        items[1] = new CycleItem(2, true, 6);
    }

    public boolean isEnabled(int index) {
        CycleItem item = getItem(index);
        return item != null ? item.isEnabled() : false;
    }

    public void setEnabled(int index, boolean enabled) {
        CycleItem item = getItem(index);
        if (item != null && item.isEnabled() != enabled) {
            item.setEnabled(enabled);
            changed = true;
        }
    }

    public void setCycle(int index, int cycle) {
        CycleItem item = getItem(index);
        if (item != null && item.getCycle() != cycle) {
            item.setCycle(cycle);
            changed = true;
        }
    }

    public int getCycle(int index) {
        CycleItem item = getItem(index);
        // 0 stands for an out-of-range index.
        return item != null ? item.getCycle() : 0;
    }

    public int getCount() {
        return items.length;
    }

    @Override
    public String toJson() {
        try {
            JSONArray array = new JSONArray();
            // Writing in index order lets fromJson match entries back to items by position.
            for (CycleItem cycle : items) {
                JSONObject item = new JSONObject();
                item.put("cycle", cycle.getCycle());
                item.put("enable", cycle.isEnabled());
                array.put(item);
            }
            return array.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" +  e.toString());
        }
        // Reached only after a JSONException; fromJson skips an empty string.
        return "";
    }

    @Override
    protected void fromJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0 ; i < array.length(); i++) {
                    // A malformed entry or a missing key throws here, which ends the loop, so
                    // entries loaded before it keep their values.
                    JSONObject item = array.getJSONObject(i);
                    // Entries past the last item yield null and are skipped.
                    CycleItem cycle = getItem(i);
                    if (cycle != null) {
                        cycle.setEnabled(item.getBoolean("enable"));
                        // The cycle check below reads this value and can override the enabled flag
                        // just loaded, so the enabled flag must be set first.
                        cycle.setCycle(item.getInt("cycle"));
                        // Cycles below 2 are reset to 2 and disabled; above 100 are capped
                        if (cycle.getCycle() < 2) {
                            cycle.setEnabled(false);
                            cycle.setCycle(2);
                        } else if (cycle.getCycle() > 100) {
                            cycle.setCycle(100);
                        }
                    }
                }
            } catch (Exception e) {
                YXLog.v(tag, e.toString());
            }
        }
    }

    /**
     * Setters here do no change tracking; the outer setters set changed themselves.
     */
    private class CycleItem {
        private boolean enabled;
        private int cycle;
        private final int index;

        public CycleItem(int id,  boolean enabled , int cycle) {
            this.index = id;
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

}
