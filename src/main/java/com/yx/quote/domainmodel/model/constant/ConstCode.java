package com.yx.quote.domainmodel.model.constant;

/**
 * Rank plate codes of the ETF categories. A first category (a code of the hot ETF rank) has a
 * plate of its second categories and a plate of its constituents; a second category has a plate
 * of its constituents.
 */
public final class ConstCode {

    private ConstCode() {
    }

    /** The plate listing the second categories of a first category. */
    public static String getEtfSecondCode(String firstCode) {
        return "ETFSECOND_" + firstCode;
    }

    /** The plate of a first category's constituents. */
    public static String getEtfFirstConsCode(String firstCode) {
        return "ETFCONS_" + firstCode;
    }

    /** The plate of a second category's constituents. */
    public static String getEtfSecondConsCode(String secondCode) {
        return "ETFCONS_" + secondCode;
    }

    /** The plate of a concept's stocks. */
    public static String getConceptStocksCode(String conceptionCode) {
        return "CONCEPT_" + conceptionCode;
    }
}
