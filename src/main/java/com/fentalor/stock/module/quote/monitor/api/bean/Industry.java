/*
 * Holds one industry from the industry-list response and lets it travel between Android components
 * as a Parcelable. The parcel constructor reads name, code, num, pinyinFirst and pinyin in the
 * same order writeToParcel writes them. Adding a field therefore means changing both methods in
 * step. Equality and hashing look only at code, so two industries with the same code but different
 * names or counts count as one in sets and list lookups.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * An industry of one market: name, code, number of stocks, the first letter of its name's
 * pinyin and the pinyin initials. Equal industries have the same code.
 */
@Keep
public class Industry implements Parcelable {
    private String name;
    private String code;
    /**
     * The number of stocks in the industry.
     */
    private int num;
    private String pinyinFirst;
    private String pinyin;

    public Industry() {
    }

    /**
     * Reading out of step with writeToParcel would shift every later value into the wrong field.
     */
    protected Industry(Parcel in) {
        name = in.readString();
        code = in.readString();
        num = in.readInt();
        pinyinFirst = in.readString();
        pinyin = in.readString();
    }

    /**
     * The Parcelable contract requires this public static field named CREATOR to rebuild instances
     * and arrays.
     */
    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel in) {
            return new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getNum() {
        return num;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    /** The name's pinyin initials, which the industry search matches. */
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(num);
        dest.writeString(pinyinFirst);
        dest.writeString(pinyin);
    }

    @Override
    public boolean equals(Object o) {
        // Only code is compared; name, count and pinyin are ignored.
        return o instanceof Industry && code != null && code.equals(((Industry) o).code);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0. Otherwise the hash is the code's hash, which matches equals
        // comparing codes.
        return code == null ? 0 : code.hashCode();
    }
}
