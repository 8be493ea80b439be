/*
 * Manages the ordered lists of main-chart and sub-chart technical indicators. setDefaults builds
 * fixed default lists. fromJson then reads the saved lists from KLineSettingsPrefs, and mergeTechs
 * reconciles each against its defaults, so both lists are non-null after construction. The setters
 * replace a list and mark it dirty only when its contents differ, and saveIfDirty writes both
 * lists back as JSON. Items compare by their tech resource id alone, which drives both the merge
 * and the change checks.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

import android.text.TextUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.utils.GsonUtils;
import com.yx.basic.utils.log.YXLog;

import kline.settings.KLineSettingsPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KlineTechConfig extends ChartConfig {

    private List<TechItem> mainTechs;
    private List<TechItem> subTechs;

    private List<TechItem> defaultMainTechs;
    private List<TechItem> defaultSubTechs;

    public KlineTechConfig() {
        super("kline_tech");
    }

    /**
     * Three outcomes. With no saved list, the default list object itself is returned, so the two
     * fields then share one list. A saved list of the same size that contains every default is
     * kept as saved, order included. Otherwise a new list keeps the saved items that are still
     * defaults, in saved order, and appends the missing defaults in default order. Example:
     * defaults [A,B,C] and saved [C,X,A] give [C,A], then [C,A,B].
     */
    private List mergeTechs(List<TechItem> defaultTechs, List<TechItem> userTechs) {
        if (userTechs == null || userTechs.isEmpty()) {
            userTechs = defaultTechs;
        } else if (userTechs.size() != defaultTechs.size() || !userTechs.containsAll(defaultTechs)) {
            final List<TechItem> finalTechs = new ArrayList<>();
            //1.取用户版本和当前版本的交集,交集的顺序以用户为主
            for (TechItem userTech : userTechs) {
                if (defaultTechs.contains(userTech)) {
                    finalTechs.add(userTech);
                }
            }

            //2.补上用户版本中缺少的默认指标
            for (TechItem defaultMainItem :defaultTechs) {
                if (!finalTechs.contains(defaultMainItem)) {
                    finalTechs.add(defaultMainItem);
                }
            }
            userTechs = finalTechs;
        }
        return userTechs;
    }


    public List<TechItem> getDefaultMainTechs() {
        return defaultMainTechs;
    }

    @Override
    protected void setDefaults() {
        // The default lists must exist before fromJson runs, because mergeTechs falls back to them
        // and compares sizes against them.
        defaultMainTechs = new ArrayList<>();
        defaultMainTechs.add(new TechItem(R.string.ma, R.string.ma_tech));
        defaultMainTechs.add(new TechItem(R.string.usmart_channel, R.string.usmart_channel_tech));
        defaultMainTechs.add(new TechItem(R.string.ema, R.string.ema_tech));
        defaultMainTechs.add(new TechItem(R.string.boll, R.string.boll_tech));
        defaultMainTechs.add(new TechItem(R.string.sar, R.string.sar_tech));

        defaultSubTechs = new ArrayList<>();
        defaultSubTechs.add(new TechItem(R.string.arbr, R.string.arbr_tech));
        defaultSubTechs.add(new TechItem(R.string.dma, R.string.dma_tech));
        defaultSubTechs.add(new TechItem(R.string.macd, R.string.macd_tech));
        defaultSubTechs.add(new TechItem(R.string.kdj, R.string.kdj_tech));
        defaultSubTechs.add(new TechItem(R.string.mavol, R.string.mavol_tech));
        defaultSubTechs.add(new TechItem(R.string.rsi, R.string.rsi_tech));
        defaultSubTechs.add(new TechItem(R.string.emv, R.string.emv_tech));
        defaultSubTechs.add(new TechItem(R.string.wr, R.string.wr_tech));
        defaultSubTechs.add(new TechItem(R.string.cr, R.string.cr_tech));

        //获取主图和副图指标,显示和排序
        fromJson( KLineSettingsPrefs.getTechConfig());
    }

    public List getSubTechNames() {
        List techNames = new ArrayList<>();
        for (TechItem techItem : getSubTechs()) {
            techNames.add(techItem.getName());
        }

        return techNames;
    }

    public List<TechItem> getDefaultSubTechs() {
        return defaultSubTechs;
    }

    /**
     * Stores string resource ids, which Gson serialises as these two ints. equals looks only at
     * techRes, so two items with different names but the same tech id count as the same indicator.
     */
    public static class TechItem {
        private int nameRes;
        private int techRes;

        public TechItem(int nameRes, int techRes) {
            this.nameRes = nameRes;
            this.techRes = techRes;
        }

        public int getTechRes() {
            return techRes;
        }

        @Override
        public boolean equals(Object techItem) {
            return techItem instanceof TechItem && ((TechItem) techItem).techRes == techRes;
        }

        public String getName() {
            return ResUtils.getTopString(nameRes);
        }
    }


    public boolean saveIfDirty() {
        if (dirty) {
            KLineSettingsPrefs.saveTechConfig(toJson());
            dirty = false;
            return true;
        }
        return false;
    }

    public List<TechItem> getSubTechs() {
        return subTechs;
    }


    /**
     * Ignores null and any list equal to the current one element by element; otherwise it keeps
     * the caller's list object itself and marks dirty. Relies on mainTechs being non-null, which
     * construction guarantees.
     */
    public void setMainTechs(List mainTechs) {
        if (mainTechs == null || (mainTechs.size() == this.mainTechs.size() && mainTechs.equals(getMainTechs()))) {
            return;
        }
        this.dirty = true;
        this.mainTechs = mainTechs;
    }

    public List<TechItem> getMainTechs() {
        return mainTechs;
    }


    /**
     * Same rule as setMainTechs, applied to the sub-chart list.
     */
    public void setSubTechs(List subTechs) {
        if (subTechs != null) {
            if (subTechs.size() != this.subTechs.size() || !subTechs.equals(getSubTechs())) {
                this.dirty = true;
                this.subTechs = subTechs;
            }
        }
    }

    /**
     * Resolves display names at call time, in list order.
     */
    public List getMainTechNames() {
        List techNames = new ArrayList<>();
        for (TechItem techItem : getMainTechs()) {
            techNames.add(techItem.getName());
        }
        return techNames;
    }

    @Override
    public String toJson() {
        try {
            JSONObject target = new JSONObject();
            // Each list is encoded by Gson into a JSON string and stored as a string value, so the
            // saved form nests JSON text inside JSON.
            target.put("mainTech", GsonUtils.getGson().toJson(mainTechs));
            target.put("subTech", GsonUtils.getGson().toJson(subTechs));
            return target.toString();
        } catch (JSONException e) {
            YXLog.e(KlineTechConfig.class.getSimpleName(), "saveDate Error:" + e.toString());
        }
        return "";
    }


    @Override
    protected void fromJson(String json) {
        // Each list is read only if its key holds non-empty text. A parse error is logged, and any
        // list already read is kept. The merge then always runs, so empty, missing or broken data
        // still ends with the defaults.
        if (!TextUtils.isEmpty(json)) {
            try {
                final JSONObject object = new JSONObject(json);

                final String mainTechStr = object.optString("mainTech", "");
                if (!TextUtils.isEmpty(mainTechStr)) {
                    mainTechs = GsonUtils.getGson().fromJson(mainTechStr, new TypeToken<List<TechItem>>() {
                    }.getType());
                }

                final String subTechStr = object.optString("subTech", "");
                if (!TextUtils.isEmpty(subTechStr)) {
                    subTechs = GsonUtils.getGson().fromJson(subTechStr, new TypeToken<List<TechItem>>() {
                    }.getType());
                }

            } catch (Exception localException) {
                YXLog.v(KlineTechConfig.class.getSimpleName(), localException.getLocalizedMessage());

            }
        }

        mainTechs = mergeTechs(defaultMainTechs, mainTechs);
        subTechs = mergeTechs(defaultSubTechs, subTechs);
    }

}
