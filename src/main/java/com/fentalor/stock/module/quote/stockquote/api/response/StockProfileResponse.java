package com.fentalor.stock.module.quote.stockquote.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A HK or US company's facts and its largest shareholders.
 */
public class StockProfileResponse {
    @SerializedName("profile")
    private ProfileBean profile;
    @SerializedName("top_ten_shareholders")
    private List<TopTenShareholdersBean> topTenShareholders;

    public ProfileBean getProfile() {
        return profile;
    }

    public List<TopTenShareholdersBean> getTopTenShareholders() {
        return topTenShareholders;
    }

    public static class ProfileBean {
        /** The industry plate's code in the stock's market. */
        @SerializedName("plat_code")
        private String platCode;
        @SerializedName("industry_name")
        private String industryName;
        /** The industry's change in hundredths of a percent. */
        @SerializedName("chg")
        private int chg;
        @SerializedName("company_name")
        private String companyName;
        @SerializedName("company_eng_name")
        private String companyEngName;
        @SerializedName("launch_date")
        private String launchDate;
        @SerializedName("company_chairman")
        private String companyChairman;
        @SerializedName("company_brief")
        private String companyBrief;
        /** Listed recently enough to show its IPO data. */
        @SerializedName("sub_new")
        private boolean subNew;

        public String getPlatCode() {
            return platCode;
        }

        public String getIndustryName() {
            return industryName;
        }

        public int getChg() {
            return chg;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyEngName() {
            return companyEngName;
        }

        public String getLaunchDate() {
            return launchDate;
        }

        public String getCompanyChairman() {
            return companyChairman;
        }

        public String getCompanyBrief() {
            return companyBrief;
        }

        public boolean isSubNew() {
            return subNew;
        }
    }

    public static class TopTenShareholdersBean {
        @SerializedName("name")
        private String name;
        /** The share of the company held, in percent. */
        @SerializedName("ownership_number")
        private double ownershipNumber;
        /** The change of the holding at the last filing, in shares. */
        @SerializedName("change")
        private long change;

        public String getName() {
            return name;
        }

        public double getOwnershipNumber() {
            return ownershipNumber;
        }

        public long getChange() {
            return change;
        }
    }
}
