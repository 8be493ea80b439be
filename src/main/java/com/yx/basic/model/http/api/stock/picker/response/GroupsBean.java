/*
 * Holds one screener parameter group: a key, a name and its ItemsBean parameters. It is
 * Parcelable, so a whole group with its items can pass between Android components inside a Parcel.
 * The Parcel constructor reads the fields back in the order writeToParcel writes them.
 */
package com.yx.basic.model.http.api.stock.picker.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/** A group of screener parameters (a header of the parameter grid). */
@Keep
public class GroupsBean implements Parcelable {
    private String key;
    private String name;
    private List<ItemsBean> items;

    public GroupsBean() {
    }

    /**
     * Reads key, then name, then items, exactly mirroring writeToParcel. Reordering either side
     * would shift every later value.
     */
    protected GroupsBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        // Pairs with writeTypedList: each item is rebuilt through ItemsBean.CREATOR, and a null
        // list written there comes back as null.
        items = in.createTypedArrayList(ItemsBean.CREATOR);
    }

    public static final Creator<GroupsBean> CREATOR = new Creator<GroupsBean>() {
        @Override
        public GroupsBean createFromParcel(Parcel in) {
            return new GroupsBean(in);
        }

        @Override
        public GroupsBean[] newArray(int size) {
            return new GroupsBean[size];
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

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeTypedList(items);
    }
}
