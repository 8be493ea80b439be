/*
 * Carries a stock's yearly indicators as Gson reads them, one IndicatorBean per year. Each value
 * comes paired with its change on the previous year. The beans hold only data; they do no
 * formatting and no unit scaling. The getter for the list goes by a different name from the field,
 * which keeps the JSON key list.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A stock's main indicators of one fiscal quarter, one bean a year, newest first. Ratios and
 * valuations are numbers, per-share figures the reported strings; each *Yoy is the change on the
 * year before as a ratio (0.1 for 10%).
 */
@Keep
public class FinanceIndicatorChartResponse {
    /**
     * Gson fills this from the list key; it stays null when the key is absent.
     */
    private List<IndicatorBean> list;

    public List<IndicatorBean> getIndicatorBeans() {
        return list;
    }

    @Keep
    public static class IndicatorBean {
        private int year;
        /**
         * A type code matching CurrencyTypeUtil: 1 CNY, 2 USD, 3 HKD. Any other code gets an empty
         * name from getCurrencyName.
         */
        private int currType;
        /**
         * A ratio like each *Yoy field; with the format in the class comment, 0.12 would mean 12%.
         */
        private double roeAnnual;
        private double roeAnnualYoy;
        private double roaAnnual;
        private double roaAnnualYoy;
        private double peAnnual;
        private double peAnnualYoy;
        private double pbAnnual;
        private double pbAnnualYoy;
        /**
         * Kept as the server's string, so a caller that needs arithmetic must parse it and handle
         * a blank or non-numeric value itself.
         */
        private String epsAnnual;
        /**
         * A numeric ratio even though the figure it compares is a string; for example, 0.1 when
         * this year's EPS is 10% above last year's.
         */
        private double epsAnnualYoy;
        private String bpsAnnual;
        private double bpsAnnualYoy;
        private String ocfpsAnnual;
        private double ocfpsAnnualYoy;
        private String grpsAnnual;
        private double grpsAnnualYoy;

        public int getYear() {
            return year;
        }

        public int getCurrType() {
            return currType;
        }

        public double getRoeAnnual() {
            return roeAnnual;
        }

        public double getRoeAnnualYoy() {
            return roeAnnualYoy;
        }

        public double getRoaAnnual() {
            return roaAnnual;
        }

        public double getRoaAnnualYoy() {
            return roaAnnualYoy;
        }

        public double getPeAnnual() {
            return peAnnual;
        }

        public double getPeAnnualYoy() {
            return peAnnualYoy;
        }

        public double getPbAnnual() {
            return pbAnnual;
        }

        public double getPbAnnualYoy() {
            return pbAnnualYoy;
        }

        public String getEpsAnnual() {
            return epsAnnual;
        }

        public double getEpsAnnualYoy() {
            return epsAnnualYoy;
        }

        public String getBpsAnnual() {
            return bpsAnnual;
        }

        public double getBpsAnnualYoy() {
            return bpsAnnualYoy;
        }

        public String getOcfpsAnnual() {
            return ocfpsAnnual;
        }

        public double getOcfpsAnnualYoy() {
            return ocfpsAnnualYoy;
        }

        public String getGrpsAnnual() {
            return grpsAnnual;
        }

        public double getGrpsAnnualYoy() {
            return grpsAnnualYoy;
        }
    }
}
