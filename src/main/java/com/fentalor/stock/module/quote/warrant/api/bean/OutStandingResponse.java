package com.fentalor.stock.module.quote.warrant.api.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/** The CBBCs outstanding on a day by call-price cell: bears above the close, bulls below. */
public class OutStandingResponse {
    public List<CellBean> bearCell;
    public List<CellBean> bullCell;
    public double bullRatio;
    public double bearRatio;
    public int priceBase;
    public CellBean maxCellBean;
    @SerializedName("close")
    public String close_2;
    public String bullAndBearRate;

    /** One cell: flag 3 bull or 4 bear, its call-price bounds scaled by 10^priceBase, its shares. */
    public static class CellBean {
        public int callPutFlag;
        public long prcLower;
        public long prcUpper;
        public long outstanding;
        public int count;

        public String getPrcLowerStr(int priceBase) {
            return BigDecimal.valueOf(prcLower, priceBase).toPlainString();
        }

        public String getPrcUpperStr(int priceBase) {
            return BigDecimal.valueOf(prcUpper, priceBase).toPlainString();
        }
    }
}
