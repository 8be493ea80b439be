package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/**
 * The figures of a plate (industry or concept): its leading stock, the member that gains most.
 */
public class SectorData {
    @SerializedName("leading_stock")
    private LeadingStock leadingStock;

    public LeadingStock getLeadingStock() {
        return leadingStock;
    }

    public static class LeadingStock {
        @SerializedName("name")
        private String name;
        @SerializedName("roc")
        private double roc;

        public String getName() {
            return name;
        }

        public double getRoc() {
            return roc;
        }
    }
}
