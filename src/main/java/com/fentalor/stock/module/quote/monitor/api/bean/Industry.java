package com.fentalor.stock.module.quote.monitor.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * An industry of one market: name, code, number of stocks and the first letter of its name's
 * pinyin. Equal industries have the same code.
 */
@Keep
public class Industry implements Parcelable {
    private String name;
    private String code;
    private int num;
    private String pinyinFirst;

    protected Industry(Parcel in) {
        name = in.readString();
        code = in.readString();
        num = in.readInt();
        pinyinFirst = in.readString();
    }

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

    public String getCode() {
        return code;
    }

    public int getNum() {
        return num;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(num);
        dest.writeString(pinyinFirst);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Industry && code != null && code.equals(((Industry) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
