/*
 * A page of market entrance modules, each pairing a display name with the click listener run on
 * tap.
 */
package com.fentalor.stock.bean.market;

import android.view.View;

import java.util.List;

/**
 * One page of the market's entrances: up to four modules, each a name and what a tap does.
 */
public class ModuleEntrancePage {
    private final List<EntranceItem> entranceItemList;

    public ModuleEntrancePage(List<EntranceItem> entranceItemList) {
        // The list is kept as passed rather than copied, so later changes to it show on the page.
        this.entranceItemList = entranceItemList;
    }

    public List<EntranceItem> getEntranceItemList() {
        return entranceItemList;
    }

    /**
     * One module: the name shown and the listener its view gets, both stored as given.
     */
    public static class EntranceItem {
        private final String moduleName;
        private final View.OnClickListener clickListener;

        public EntranceItem(String moduleName, View.OnClickListener clickListener) {
            this.moduleName = moduleName;
            this.clickListener = clickListener;
        }

        public String getModuleName() {
            return moduleName;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }
    }
}
