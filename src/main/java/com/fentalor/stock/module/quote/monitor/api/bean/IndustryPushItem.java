/*
 * Extends a push switch with an industry's stock count and pinyin first letter. The industry code
 * is stored in the parent's identifier field.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

/**
 * The push switch of one industry; equal items have the same industry code.
 */
public class IndustryPushItem extends PushItem {
    private int num;
    private String pinyinFirst;

    public IndustryPushItem(String name, String code, int type, int status, int num, String pinyinFirst) {
        super(name, code, type, status);
        this.num = num;
        this.pinyinFirst = pinyinFirst;
    }

    /**
     * Returns the identifier, since the code is not stored separately.
     */
    public String getCode() {
        return getIdentifier();
    }

    public int getNum() {
        return num;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    @Override
    public boolean equals(Object o) {
        // Compares codes only, so status and count don't matter. The drop-down relies on this to
        // mark the selected row even when it is a different instance.
        return o instanceof IndustryPushItem && getCode().equals(((IndustryPushItem) o).getCode());
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }
}
