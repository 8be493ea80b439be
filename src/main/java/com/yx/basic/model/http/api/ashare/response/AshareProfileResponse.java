/*
 * Models an A-share company's profile answer as plain objects read through getters. Its fields
 * keep the server's underscored names, while the getters use camelCase names. The response groups
 * five parts: one ProfileBean of company facts, a list of ConceptionBean concepts, two lists of
 * MainBusinessBean income rows, and one HolderBean of holder figures. None of the fields has an
 * initialiser, so a part that is never set stays null and a numeric figure that is never set stays
 * 0. Callers should check each part for null before reading it.
 */
package com.yx.basic.model.http.api.ashare.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * An A-share company's profile: facts, concepts, main business by product and by area, and holder
 * statistics.
 */
@Keep
public class AshareProfileResponse {
    private ProfileBean profile;
    private List<ConceptionBean> conception;
    /**
     * Both main-business lists use the same row type, so any change to MainBusinessBean affects
     * the by-product rows and the by-area rows alike.
     */
    private List<MainBusinessBean> maincompbus;
    private List<MainBusinessBean> maincomparea;
    /**
     * A single object rather than a list: the holder statistics describe the company as a whole.
     */
    private HolderBean holder;

    public ProfileBean getProfile() {
        return profile;
    }

    public List<ConceptionBean> getConception() {
        return conception;
    }

    public List<MainBusinessBean> getMaincompbus() {
        return maincompbus;
    }

    public List<MainBusinessBean> getMaincomparea() {
        return maincomparea;
    }

    public HolderBean getHolder() {
        return holder;
    }

    @Keep
    public static class ProfileBean {
        private String industry_code;
        private String plat_code;
        private String industry_name;
        /** The industry's change, in hundredths of a percent. */
        private double industry_pctchng;
        private String comp_name;
        private String listed_date;
        private String chairman;
        private String comp_brief;

        public String getIndustryCode() {
            return industry_code;
        }

        public String getPlatCode() {
            return plat_code;
        }

        public String getIndustryName() {
            return industry_name;
        }

        /**
         * Returns the raw stored value, unscaled. For example, 125 stands for a 1.25% change, so a
         * caller divides by 100 before showing it as a percent.
         */
        public double getIndustryPctchng() {
            return industry_pctchng;
        }

        public String getCompName() {
            return comp_name;
        }

        public String getListedDate() {
            return listed_date;
        }

        public String getChairman() {
            return chairman;
        }

        public String getCompBrief() {
            return comp_brief;
        }
    }

    @Keep
    public static class ConceptionBean {
        private String conception_name;
        private String conception_code;
        private String plat_code;
        /** The concept's change, in hundredths of a percent. */
        private double conception_pctchng;

        public String getConceptionName() {
            return conception_name;
        }

        public String getConceptionCode() {
            return conception_code;
        }

        public String getPlatCode() {
            return plat_code;
        }

        /**
         * Returns the raw value, unscaled and in the same unit as the industry's change. For
         * example, -50 stands for a 0.50% fall.
         */
        public double getConceptionPctchng() {
            return conception_pctchng;
        }
    }

    /**
     * One income row: the business or area label, its income and its share. Unlike the other
     * beans, it has setters for income and proportion, so callers can fill or adjust a row on the
     * client as well as read it from the answer.
     */
    @Keep
    public static class MainBusinessBean {
        private String major_business;
        private double business_income;
        private double proportion;

        public void setMajorBusiness(String majorBusiness) {
            this.major_business = majorBusiness;
        }

        public double getBusinessIncome() {
            return business_income;
        }

        public void setBusinessIncome(double businessIncome) {
            this.business_income = businessIncome;
        }

        public double getProportion() {
            return proportion;
        }

        public void setProportion(double proportion) {
            this.proportion = proportion;
        }
    }

    @Keep
    public static class HolderBean {
        /**
         * Counts such as this one and pledge_num are held as doubles, so they may carry a
         * fraction. A count the answer leaves out reads as 0, not as missing.
         */
        private double holder_num;
        private double holding_each;
        private String top_share_holder_name;
        private double top_share_holding_rate;
        private double pledge_num;
        private double share_holding_rate;
        private double float_holding_rate;
        private double organ_holding_rate;

        public double getHolderNum() {
            return holder_num;
        }

        public double getHoldingEach() {
            return holding_each;
        }

        public String getTopShareHolderName() {
            return top_share_holder_name;
        }

        public double getTopShareHoldingRate() {
            return top_share_holding_rate;
        }

        public double getPledgeNum() {
            return pledge_num;
        }

        public double getShareHoldingRate() {
            return share_holding_rate;
        }

        public double getFloatHoldingRate() {
            return float_holding_rate;
        }

        public double getOrganHoldingRate() {
            return organ_holding_rate;
        }
    }
}
