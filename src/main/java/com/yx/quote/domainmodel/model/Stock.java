package com.yx.quote.domainmodel.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.quote.domainmodel.model.secu.SecuID;

/**
 * A security with its name and type codes. type1: 1 stock, 2 fund/ETF, 6 index (the search
 * filters and checks of the callers use these).
 */
public class Stock extends SecuID {
    /** Markets an id may start with, longest first so "usoption" wins over "us". */
    private static final String[] MARKETS = {"usoption", "cryptohash", "cryptoosl", "cryptobn", "fund", "hk", "us", "sh", "sz"};

    @SerializedName("name")
    public String name;
    @SerializedName("type1")
    private int type1;
    @SerializedName("greyFlag")
    private boolean grey_flag;

    public Stock(String market, String code) {
        super(market, code);
    }

    protected Stock(Parcel in) {
        super(in);
        name = in.readString();
        type1 = in.readInt();
        grey_flag = in.readInt() != 0;
    }

    /** An id is market + code, e.g. "hk00700"; null when it names no known market or no code. */
    public static Stock newStock(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String lower = id.toLowerCase();
        for (String market : MARKETS) {
            if (lower.startsWith(market) && id.length() > market.length()) {
                return new Stock(market, id.substring(market.length()));
            }
        }
        return null;
    }

    /** A market with an empty code is the whole market, as a rank's "All" tab takes it. */
    public static Stock newStock(String market, String code) {
        if (TextUtils.isEmpty(market) || code == null) {
            return null;
        }
        return new Stock(market.toLowerCase(), code);
    }

    public static Stock newStock(String market, String code, String name) {
        Stock stock = newStock(market, code);
        if (stock != null) {
            stock.name = name;
        }
        return stock;
    }

    /** The key under which settings of this security are kept: its id. */
    public String getKey() {
        return getId();
    }

    public String getName() {
        return name;
    }

    public int getType1() {
        return type1;
    }

    public boolean isGrey_flag() {
        return grey_flag;
    }

    public boolean isUSStock() {
        return "us".equals(market);
    }

    public boolean isHKStock() {
        return "hk".equals(market);
    }

    public boolean isHSStock() {
        return StockUtils.isHSMarket(market);
    }

    public boolean isUSStockOpt() {
        return "usoption".equals(market);
    }

    public boolean isCryptosCoin() {
        return StockUtils.isCryptosMarket(market);
    }

    public boolean isOtcFundStock() {
        return "fund".equals(market);
    }

    public boolean isStandStock() {
        return type1 == 1;
    }

    public boolean isIndexStock() {
        return type1 == 6;
    }

    /** An HK warrant: type1 3. */
    public boolean isHKWarrant() {
        return isHKStock() && type1 == 3;
    }

    /** An HK callable bull/bear contract: type1 4. */
    public boolean isHKCbbc() {
        return isHKStock() && type1 == 4;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(type1);
        dest.writeInt(grey_flag ? 1 : 0);
    }

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
