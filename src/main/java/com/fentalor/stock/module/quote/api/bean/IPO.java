/*
 * Carries one IPO row as Gson fills it, each field from the JSON key named in its annotation, with
 * getters only. labelStatus, applyId and applyType together tell whether and how the account
 * applied. The support flags, amounts, price bounds and times tell how the offering can be
 * subscribed, and tagList and comments hold its labels and remarks.
 */
package com.fentalor.stock.module.quote.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An IPO open for subscription. labelStatus is the account's subscription state: -1 not
 * subscribed, 0 to 3 subscribed (applyId and applyType then name the application).
 */
public class IPO {
    /**
     * Four type codes kept as Strings, so they must be compared with equals rather than ==.
     */
    public static final String CASH_TYPE = "1";
    public static final String MARGIN_TYPE = "2";
    public static final String NATION_CASH_TYPE = "3";
    public static final String NATION_MARGIN_TYPE = "4";

    @SerializedName("ipoId")
    private String ipoId;
    @SerializedName("stockCode")
    private String stockCode;
    @SerializedName("stockName")
    private String stockName;
    @SerializedName("exchangeType")
    private String exchangeType;
    @SerializedName("listExchanges")
    private String listExchanges;
    /**
     * A primitive int, so a row whose JSON lacks labelStatus reads as 0, which falls in the
     * subscribed range rather than at -1.
     */
    @SerializedName("labelStatus")
    private int labelStatus;
    @SerializedName("labelStatusName")
    private String labelStatusName;
    @SerializedName("applyId")
    private String applyId;
    @SerializedName("applyType")
    private String applyType;
    /**
     * Either list stays null when its key is absent, and its getter hands back this very list, so
     * a caller's changes to it show here too.
     */
    @SerializedName("tagList")
    private List<IpoTag> tagList;
    @SerializedName("supportPublicSubscribe")
    private boolean supportPublicSubscribe;
    @SerializedName("supportEcmSubscribe")
    private boolean supportEcmSubscribe;
    @SerializedName("supportECM")
    private boolean supportECM;
    @SerializedName("marginTimes")
    private String marginTimes;
    @SerializedName("handAmount")
    private int handAmount;
    @SerializedName("remainingTime")
    private int remainingTime;
    /**
     * leastAmount, priceMin and priceMax are boxed Doubles that stay null when their keys are
     * missing, while ecmLeastAmount is a primitive that reads 0.0; unboxing a null one throws.
     */
    @SerializedName("leastAmount")
    private Double leastAmount;
    @SerializedName("ecmLeastAmount")
    private double ecmLeastAmount;
    @SerializedName("priceMin")
    private Double priceMin;
    @SerializedName("priceMax")
    private Double priceMax;
    @SerializedName("latestEndtime")
    private String latestEndtime;
    @SerializedName("comments")
    private List<String> comments;

    public String getIpoId() {
        return ipoId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public String getListExchanges() {
        return listExchanges;
    }

    public int getLabelStatus() {
        return labelStatus;
    }

    public String getLabelStatusName() {
        return labelStatusName;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getApplyType() {
        return applyType;
    }

    public List<IpoTag> getTagList() {
        return tagList;
    }

    public boolean isSupportPublicSubscribe() {
        return supportPublicSubscribe;
    }

    public boolean isSupportEcmSubscribe() {
        return supportEcmSubscribe;
    }

    public boolean isSupportECM() {
        return supportECM;
    }

    public String getMarginTimes() {
        return marginTimes;
    }

    public int getHandAmount() {
        return handAmount;
    }

    /** Seconds until subscription closes. */
    public int getRemainingTime() {
        return remainingTime;
    }

    public Double getLeastAmount() {
        return leastAmount;
    }

    public double getEcmLeastAmount() {
        return ecmLeastAmount;
    }

    public Double getPriceMin() {
        return priceMin;
    }

    public Double getPriceMax() {
        return priceMax;
    }

    public String getLatestEndtime() {
        return latestEndtime;
    }

    /** What analysts say of the offering, shortest first. */
    public List<String> getComments() {
        return comments;
    }
}
