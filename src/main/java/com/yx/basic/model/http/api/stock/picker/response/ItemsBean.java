/*
 * Holds one screener parameter and makes it Parcelable. Key, name and the two int types travel as
 * plain parcel values. The value lists travel as a single Gson JSON string, because
 * QueryValueListBean and QueryValueItemBean are not Parcelable. The Parcel constructor reads
 * everything back in the order writeToParcel writes it.
 */
package com.yx.basic.model.http.api.stock.picker.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A parameter of the screener: its key and name, how it is picked (queryType: one value of a
 * list, a range, or one value from each of two wheels), the unit of its values and its values.
 */
@Keep
public class ItemsBean implements Parcelable {
    public static final int QUERY_TYPE_EXACT = 0;
    public static final int UNIT_TYPE_RANGE = 1;
    public static final int UNIT_TYPE_MULTI = 2;

    private String key;
    private String name;
    private int queryType;
    private int unitType;
    private List<QueryValueListBean> queryValueList;

    public ItemsBean() {
    }

    protected ItemsBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        queryType = in.readInt();
        unitType = in.readInt();
        // The TypeToken keeps the element type. Parsing with a plain List class would give Gson
        // maps instead of QueryValueListBean objects. The text "null", which Gson writes for a
        // null list, reads back as null.
        queryValueList = new Gson().fromJson(in.readString(), new TypeToken<List<QueryValueListBean>>() {
        }.getType());
    }

    public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
        @Override
        public ItemsBean createFromParcel(Parcel in) {
            return new ItemsBean(in);
        }

        @Override
        public ItemsBean[] newArray(int size) {
            return new ItemsBean[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public List<QueryValueListBean> getQueryValueList() {
        return queryValueList;
    }

    public void setQueryValueList(List<QueryValueListBean> queryValueList) {
        this.queryValueList = queryValueList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(queryType);
        dest.writeInt(unitType);
        // Gson writes every non-transient field of each value, including min, max and isSelected,
        // so the user's picks survive the trip through the parcel.
        dest.writeString(new Gson().toJson(queryValueList));
    }
}
