package com.fentalor.stock.module.quote.warrant.api.bean;

/** One warrant or CBBC of the list, priced now; type 1 call, 2 put, 3 bull, 4 bear. */
public class WarrantStock {
    public String code;
    public String name;
    /** The underlying's id, such as hk00700. */
    public String underlying;
    public int type;
    public String issuer;
    public double price;
    public double roc;
    public long volume;
    public double strike;
    public Double callPrice;
    public int expiryDate;
    public double conversionRatio;
    public double leverage;
    public double premium;
    public double outstandingRatio;
    public Double impliedVolatility;
    public long issueSize;
    /** Days until expiry. */
    public long daysLeft;
}
