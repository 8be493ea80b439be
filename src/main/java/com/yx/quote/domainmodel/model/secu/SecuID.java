/*
 * A value type for a security that Gson fills from the market and symbol keys and that Android can
 * pass through a Parcel. Equality and hashing both go through getId, which is the plain
 * concatenation of market and code. Two instances are therefore equal whenever their joined text
 * matches, and equal ids share a hash code.
 */
package com.yx.quote.domainmodel.model.secu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A security's identity: its market (lower case, e.g. "hk") and its code. The id is the two
 * joined, e.g. "hk00700".
 */
public class SecuID implements Parcelable {
    @SerializedName("market")
    protected String market;
    /**
     * The JSON key is symbol, although the field is named code.
     */
    @SerializedName("symbol")
    protected String code;

    public SecuID(String market, String code) {
        this.market = market;
        this.code = code;
    }

    /**
     * Reads market first and code second, the same order writeToParcel writes them. Changing one
     * order without the other would swap the two values.
     */
    protected SecuID(Parcel in) {
        market = in.readString();
        code = in.readString();
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return market + code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SecuID && getId().equals(((SecuID) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(market);
        dest.writeString(code);
    }

    public static final Creator<SecuID> CREATOR = new Creator<SecuID>() {
        @Override
        public SecuID createFromParcel(Parcel in) {
            return new SecuID(in);
        }

        @Override
        public SecuID[] newArray(int size) {
            return new SecuID[size];
        }
    };
}
